/*
 * Picks out files larger than 10 MiB that aren't APK, video, picture or music files, and records
 * them as unchecked large-file items with their modification time. The base class collects them,
 * and initResult reports the list with the running totalSize once.
 */
package com.valnevex.high.sweep.callback

import android.content.Context
import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.model.ScanItem
import com.valnevex.high.utils.FileUtil
import java.io.File

class LargeFileScanObserver(context: Context, listener: ScanListener) :
    FileScanCallbackImpl(context, ScanCategory.CATEGORY_LARGE_FILE, listener) {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes. The check is strictly greater, so a file of exactly 10
     * MiB is left out, but a 12 MiB zip is included.
     */
    private val minLargeFileSize: Long = 1024 * 1024 * 10

    override fun isFilter(file: File, isFile: Boolean): Boolean {
        val fileSize = FileUtil.getFileSize(file)
        return isFile && !FileUtil.isApk(file)
                && !FileUtil.isVideo(file) && !FileUtil.isPicture(file)
                && !FileUtil.isMusic(file) && fileSize > minLargeFileSize
    }

    /**
     * Starts unchecked, so large files are not pre-selected, unlike items whose isChecked is left
     * at its default.
     */
    override fun createItem(file: File): ScanItem {
        val item = ScanItem()
        item.size = FileUtil.getFileSize(file)
        item.path = file.absolutePath
        item.name = file.name
        item.isChecked = false
        item.category = ScanCategory.CATEGORY_LARGE_FILE
        item.lastModified = file.lastModified()
        return item
    }

    override fun initResult() {
        if (hasCompleted.compareAndSet(false, true)) {
            listener.scanCompleted(category, resultList, totalSize)
        }
    }

}
