/*
 * Collects junk during a file walk into four lists: log files, temp files, empty directories and
 * numbered LOST.DIR files. isFilter does the sorting itself and reports each size to the listener
 * as it goes. initResult then folds each non-empty list into one grouped item and reports those
 * groups once.
 */
package com.valnevex.high.sweep.callback

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import com.valnevex.high.R
import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.model.ScanItem
import com.valnevex.high.utils.FileUtil
import com.valnevex.high.utils.ImageUtils
import java.io.File

class JunkFileScanObserver(context: Context, listener: ScanListener) :
    FileScanCallbackImpl(context, ScanCategory.CATEGORY_JUNK, listener) {
    private var logList = ArrayList<ScanItem>()
    private var tempList = ArrayList<ScanItem>()
    private var emptyList = ArrayList<ScanItem>()
    private var uselessList = ArrayList<ScanItem>()
    private val res: Resources = context.resources

    /**
     * Exact, case-sensitive directory names that are never reported as empty, wherever they sit in
     * the tree.
     */
    var SDCARD_WHITELIST = arrayOf(
        "Android",
        "backups",
        ".backups",
        "data",
        "Download",
        "download",
        "Pictures",
        "Photos",
        "Photo",
        ".cache",
        "System",
        "DCIM",
        "albums",
        "VPN",
        ".android_secure",
        "Documents",
        "media",
        ".nomedia",
        ".medieval_software",
        "Playlists",
        "cmp",
        "amber widgets"
    )

    /**
     * Adds matches straight to the private lists and always returns false, so the base filterFile
     * never calls createItem or touches resultList for this scanner.
     */
    override fun isFilter(file: File, isFile: Boolean): Boolean {
        if (!isFile) {
            // A directory counts as empty only when it can be listed and holds zero entries; a
            // directory that can't be listed yields null and is ignored.
            if (file.list() != null) {
                val fileList = file.list()
                if (fileList?.size == 0) {
                    if (!SDCARD_WHITELIST.contains(file.name)) {
                        addChildItem(file, emptyList)
                    }
                }
            }
        } else {
            val path = file.absolutePath
            when {
                // The branches are checked in order, so a file ending in .log always goes to the
                // log list, even inside LOST.DIR or dalvik-cache. The .log match ignores case, but
                // .tmp and .temp must be lowercase.
                path.endsWith(".log", true) -> addChildItem(file, logList)
                // Only files directly named by digits inside a LOST.DIR path count, for example
                // /LOST.DIR/4821.
                path.contains("/LOST.DIR/") && TextUtils.isDigitsOnly(file.name) -> {
                    addChildItem(
                        file, uselessList
                    )
                }
                path.endsWith(".tmp")
                        || path.endsWith(".temp")
                        || path.contains("dalvik-cache") -> {
                    addChildItem(
                        file,
                        tempList
                    )
                }
            }
        }

        return false
    }

    /**
     * Each entry also raises totalSize and sends its size to the listener, so progress shows
     * before initResult runs.
     */
    private fun addChildItem(file: File, list: ArrayList<ScanItem>) {
        var size = FileUtil.getFileSize(file)
        //对于文件大小为0，设置为1K
        size = if (size == 0L) 1024L else size
        val item = ScanItem()
        item.path = file.absolutePath
        item.size = size
        list.add(item)
        totalSize += item.size

        listener.scanSize(category, item.size)
    }

    /**
     * The groups are added in a fixed order: log, temp, empty, useless. Because each entry weighs
     * at least 1024 bytes, a zero sum means the list is empty, so empty categories are left out.
     */
    override fun initResult() {
        if (!hasCompleted.compareAndSet(false, true)) return
        val logFileSize = logList.sumOf { it.size }
        if (logFileSize != 0L) {
            val item = ScanItem()
            item.name = context.getString(R.string.junk_log)
            item.category = category
            // The group keeps the whole per-file list, so each path stays reachable under its
            // group.
            item.pathList = logList
            item.size = logFileSize
            item.icon = ImageUtils.getDrawable(R.mipmap.ic_junk_log)
            resultList.add(item)
        }

        val tempFileSize = tempList.sumOf { it.size }
        if (tempFileSize != 0L) {
            val item = ScanItem()
            item.name = context.getString(R.string.junk_temp)
            item.category = category
            item.pathList = tempList
            item.size = tempList.sumOf { it.size }
            item.icon = ImageUtils.getDrawable(R.mipmap.ic_junk_temp)
            resultList.add(item)
        }

        val emptyFileSize = emptyList.sumOf { it.size }
        if (emptyFileSize != 0L) {
            val item = ScanItem()
            item.name = context.getString(R.string.junk_empty)
            item.category = category
            item.pathList = emptyList
            item.size = emptyList.sumOf { it.size }
            item.icon = ImageUtils.getDrawable(R.mipmap.ic_junk_empty)
            resultList.add(item)
        }

        val uselessFileSize = uselessList.sumOf { it.size }
        if (uselessFileSize != 0L) {
            val item = ScanItem()
            item.name = context.getString(R.string.junk_useless)
            item.category = category
            item.pathList = uselessList
            item.size = uselessList.sumOf { it.size }
            item.icon = ImageUtils.getDrawable(R.mipmap.ic_launcher)
            resultList.add(item)
        }

        // The reported total is the sum of the group sizes, which matches what addChildItem has
        // already added to totalSize.
        listener.scanCompleted(category, resultList, resultList.sumOf { it.size })

    }

    /**
     * Never reached through filterFile, because isFilter always returns false.
     */
    override fun createItem(file: File): ScanItem? {
        return null
    }

}
