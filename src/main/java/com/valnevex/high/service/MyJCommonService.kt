/*
 * Subclasses JCommonService from the JPush SDK without adding or overriding any members.
 */
package com.valnevex.high.service

import cn.jpush.android.service.JCommonService

class MyJCommonService : JCommonService() {
}
