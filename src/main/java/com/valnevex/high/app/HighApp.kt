/*
 * Application class that sets up MMKV key-value storage on start, then runs RetainHelper's new-day
 * check, and reads the distribution channel from manifest meta-data.
 */
package com.valnevex.high.app

import android.content.Context
import android.content.pm.PackageManager

import com.tencent.mmkv.MMKV
import com.valnevex.base.BaseApp

class HighApp : BaseApp() {

    companion object {

        val instance: HighApp
            get() = baseInstance as HighApp

        val context: Context
            get() = BaseApp.context

    }

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        RetainHelper.onAppStart()

    }

    /**
     * The distribution channel, from the manifest's CHANNEL meta-data.
     */
    fun getChannel(): String {
        val info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        // Yields an empty string when the manifest has no meta-data bundle or no CHANNEL entry.
        return info.metaData?.getString("CHANNEL") ?: ""
    }

}
