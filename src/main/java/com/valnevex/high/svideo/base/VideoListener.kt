/*
 * Callback that delivers the scanned video items and their total.
 */
package com.valnevex.high.svideo.base

/**
 * 功 能：扫描界面监听
 */
interface VideoListener {

    /**
     * data may be null.
     */
    fun onAllFinish(data: List<VideoItemBean>?, total: Long)
}
