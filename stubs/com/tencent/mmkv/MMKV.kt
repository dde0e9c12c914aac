// Stands in for MMKV: each id's values live in the app's SharedPreferences file of that name.
package com.tencent.mmkv

import android.content.Context

class MMKV private constructor(private val id: String) {
    private val prefs get() = context.getSharedPreferences(id, Context.MODE_PRIVATE)

    fun encode(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).commit()

    fun encode(key: String, value: Long) = prefs.edit().putLong(key, value).commit()

    fun encode(key: String, value: String) = prefs.edit().putString(key, value).commit()

    fun decodeBool(key: String, defaultValue: Boolean) = prefs.getBoolean(key, defaultValue)

    fun decodeLong(key: String, defaultValue: Long) = prefs.getLong(key, defaultValue)

    fun decodeString(key: String): String? = prefs.getString(key, null)

    fun clear() {
        prefs.edit().clear().commit()
    }

    companion object {
        const val MULTI_PROCESS_MODE = 2
        private lateinit var context: Context

        fun initialize(context: Context) {
            this.context = context.applicationContext
        }

        /**
         * This stub ignores the mode argument, so MULTI_PROCESS_MODE changes nothing; MMKV itself
         * opens a multi-process instance for that mode.
         */
        fun mmkvWithID(id: String, mode: Int) = MMKV(id)
    }
}
