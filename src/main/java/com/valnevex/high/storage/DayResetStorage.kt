/*
 * Stores per-feature usage state in its own reset_config store. Each feature key yields two
 * entries, key_used and key_time.
 */
package com.valnevex.high.storage

/**
 * 功 能：每日重置功能SP
 */
object DayResetStorage : BaseStorage("reset_config") {
    /**
     * An unknown key reads as false, and its time reads as 0.
     */
    fun getFuncIsUsed(key: String): Boolean {
        return mmkv.decodeBool(key+"_used", false)
    }

    fun saveFuncUsed(key: String, value: Boolean)  {
        mmkv.encode(key+"_used", value)
    }

    fun getFuncUsedTime(key: String): Long  {
        return mmkv.decodeLong(key+"_time", 0)
    }

    fun saveFuncUsedTime(key: String, value: Long)  {
        mmkv.encode(key+"_time", value)
    }
}
