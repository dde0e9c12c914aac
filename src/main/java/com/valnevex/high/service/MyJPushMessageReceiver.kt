/*
 * Extends JPushMessageReceiver with an empty body; every callback keeps its inherited behaviour.
 */
package com.valnevex.high.service

import cn.jpush.android.service.JPushMessageReceiver

class MyJPushMessageReceiver : JPushMessageReceiver() {

}
