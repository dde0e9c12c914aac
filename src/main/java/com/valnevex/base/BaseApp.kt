/*
 * Holds a static handle to the running application and reads its version code and name from the
 * package manager.
 */
package com.valnevex.base

import android.app.Application
import android.content.Context

abstract class BaseApp : Application() {

    companion object {

        var instance: BaseApp? = null

        val baseInstance: BaseApp
            get() = instance!!

        val context: Context
            get() = baseInstance.applicationContext

    }

    init {
        // Set during construction, before onCreate; until then baseInstance throws on its !! and
        // context throws with it.
        instance = this
    }

    fun getVersionCode(): Int {
        var versionCode = 0
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            versionCode = packageInfo.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Stays 0 if the package lookup throws.
        return versionCode
    }

    fun getVersionName(): String {
        var versionName = ""
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionName
    }

}
