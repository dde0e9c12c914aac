/*
 * Groups path strings into four category lists; each list is nullable and stays null until
 * assigned.
 */
package com.valnevex.high.wx.base

import java.util.ArrayList

class PathListBean {
    var friend_cache: ArrayList<String>? = null
    var cache_emoji: ArrayList<String>? = null
    var wx_junk: ArrayList<String>? = null
    var other_cache: ArrayList<String>? = null
}
