/*
 * Callback contract where each of four categories delivers its own WxItemBean list, while
 * onProgress and onAllFinish pass only Long size values.
 */
package com.valnevex.high.wx.base

import java.util.ArrayList

interface WxListener {
    fun onAllFinish(size: Long)

    fun onEmojiFinish(emojiList: ArrayList<WxItemBean>)

    fun onMomentsCacheFinish(momentsList: ArrayList<WxItemBean>)

    fun onJunkFinish(junkList: ArrayList<WxItemBean>)

    fun onOtherCacheFinish(otherList: ArrayList<WxItemBean>)

    fun onProgress(size: Long)
}
