/*
 * Turns each .apk file found in a file walk into an APK-category scan item, reading its label and
 * icon through the package manager. Items build up in the base class, and initResult passes the
 * whole list and its summed size to the listener once.
 */
package com.valnevex.high.sweep.callback

import android.content.Context
import android.content.pm.PackageManager
import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.model.ScanItem
import com.valnevex.high.utils.ApkUtils
import com.valnevex.high.utils.FileUtil
import java.io.File

class ApkScanObserver(context: Context, listener: ScanListener) :
    FileScanCallbackImpl(context, ScanCategory.CATEGORY_APK, listener) {
    private val pkgManager: PackageManager = ApkUtils.instance.packageManager

    override fun isFilter(file: File, isFile: Boolean): Boolean {
        return isFile && file.name.endsWith(".apk", true)
    }

    /**
     * Returns null, so the file is skipped, when no application info can be read from the archive
     * path.
     */
    override fun createItem(file: File): ScanItem? {
        val appInfo =
            ApkUtils.instance.getNoInstalledAppInfo(file.absolutePath)
                ?: return null
        val item = ScanItem()
        item.size = FileUtil.getFileSize(file)
        item.pkgName = ApkUtils.instance.getPkgName(file.absolutePath)
        item.path = file.absolutePath
        item.category = category
        item.name = appInfo.loadLabel(pkgManager).toString()
        item.icon = appInfo.loadIcon(pkgManager)
        return item
    }

    override fun initResult() {
        // The flag makes this report fire only once, even when both onError and normal completion
        // call it.
        if (hasCompleted.compareAndSet(false, true)) {
            listener.scanCompleted(category, resultList, resultList.sumOf { it.size })
        }
    }

}
