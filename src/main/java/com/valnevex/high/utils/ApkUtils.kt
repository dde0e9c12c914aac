/*
 * Reads package details for installed apps and for APK files on disk, all through the application
 * context's PackageManager. getPkgName depends on getNoInstalledAppInfo, and the public
 * getApplicationLabel looks up an installed package and then trims its label. Lookup failures are
 * caught and turned into null, false, the package name or an empty label, so none of these methods
 * throws. A single shared object is exposed as instance.
 */
package com.valnevex.high.utils

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.valnevex.high.app.HighApp

class ApkUtils {

    val packageManager: PackageManager
        get() {
            synchronized(ApkUtils::class) {
                return HighApp.context.packageManager
            }
        }

    fun getNoInstalledAppInfo(apkPath: String): ApplicationInfo? {
        // On devices whose manufacturer matches "xiaomi", ignoring case, archive parsing is
        // skipped, so getPkgName also returns null there.
        if ("xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)) {
            return null
        }

        var info: ApplicationInfo? = null

        try {
            val packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES)
            if (packageInfo?.applicationInfo != null) {
                info = packageInfo.applicationInfo
            }
            if (info != null) {
                // Pointing both source paths at the archive lets PackageManager load labels and
                // icons from the APK file itself.
                info.sourceDir = apkPath
                info.publicSourceDir = apkPath
            }
        } catch (e: Exception) {
        }

        return info
    }

    fun getPkgName(apkPath: String): String? {
        val info = getNoInstalledAppInfo(apkPath)
        return info?.packageName
    }

    fun isAppInstall(pkgName: String): Boolean {
        synchronized(ApkUtils::class) {
            val pm = packageManager
            return try {
                // A package that is not installed makes getPackageInfo throw, and any exception
                // here gives false.
                pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    fun getApplicationLabel(packageName: String): String {
        try {
            val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            return getApplicationLabel(applicationInfo)
        } catch (e: Exception) {
            e.printStackTrace()
            // If the package cannot be found, its name is returned as the label.
            return packageName
        }

    }

    private fun getApplicationLabel(info: ApplicationInfo): String {
        val pm = packageManager
        val name = pm.getApplicationLabel(info)
        // An empty label falls back to the launcher activity's label, or to "" with no launch
        // intent.
        if (name.isEmpty()) {
            try {
                val intent = pm.getLaunchIntentForPackage(info.packageName)
                val compName = intent?.component
                val activityInfo = if (compName == null) null else pm.getActivityInfo(compName, PackageManager.GET_META_DATA)
                return activityInfo?.loadLabel(pm)?.toString() ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }

        }
        // Trims characters with code <= 32 from both ends: i moves forward to the first visible
        // character, then j moves back to the last one. For example "  Foo \n" gives "Foo"; a
        // label that is all blank leaves i = length and returns "".
        val str = name.toString()
        var i = 0
        var j = str.length - 1
        var foundLetter = false
        while (i <= j) {
            var isBlank: Boolean
            if (!foundLetter) {
                isBlank = str[i].code <= 32
            } else {
                isBlank = str[j].code <= 32
            }
            if (foundLetter) {
                if (!isBlank) {
                    break
                } else {
                    j--
                }
            } else {
                if (!isBlank) {
                    foundLetter = true
                } else {
                    i++
                }
            }
        }
        return str.subSequence(i, j + 1).toString()
    }

    companion object {
        val instance = ApkUtils()
    }
}
