/*
 * Reads total and available RAM in bytes from ActivityManager. Each call fills a fresh MemoryInfo,
 * so the two values come from separate queries.
 */
package com.valnevex.high.sweep.help

import android.app.ActivityManager
import android.content.Context

object MemoryHelper {

    /**
     * 设备总内存(byte)
     */
    fun getTotalMemory(context: Context): Long = getMemoryInfo(context).totalMem

    /**
     * 设备可用内存(byte)
     */
    fun getAvailMemory(context: Context): Long = getMemoryInfo(context).availMem

    private fun getMemoryInfo(context: Context): ActivityManager.MemoryInfo {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return info
    }
}
