/*
 * Looks through a fixed list of package names for installed apps whose cache folder under external
 * storage holds data, and deletes the folders chosen afterwards. Both jobs run in GlobalScope on
 * the IO dispatcher, so they are not tied to any screen and nothing here cancels them. Only the
 * scan reports back, through the listener.
 */
package com.valnevex.high.svideo.base

import android.os.Environment

import com.valnevex.high.app.HighApp
import com.valnevex.high.utils.FileUtil

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 描述:短视频相关清理
 */
class VideoHelper(private val listener: VideoListener) {

    /**
     * Looks at each installed short-video app's cache folder; the result reaches the listener on
     * the main thread, an empty list and 0 when none holds files.
     */
    fun onStartScan() {
        GlobalScope.launch(Dispatchers.IO) {
            val pm = HighApp.context.packageManager
            val list = ArrayList<VideoItemBean>()
            for (pkg in VIDEO_PACKAGES) {
                val info = try {
                    pm.getApplicationInfo(pkg, 0)
                } catch (e: Exception) {
                    // A package that is not installed makes getApplicationInfo throw, so the loop
                    // goes on to the next name.
                    continue
                }
                val cacheDir = File("${Environment.getExternalStorageDirectory()}/Android/data/$pkg/cache")
                val size = FileUtil.getFileSize(cacheDir)
                // Only folders with a positive size are listed.
                if (size > 0) {
                    list.add(VideoItemBean(info.loadLabel(pm).toString(), size, info.loadIcon(pm), cacheDir))
                }
            }
            withContext(Dispatchers.Main) {
                // size is nullable and a null counts as 0 in the total; for example, items of 100
                // and 300 bytes give 400.
                listener.onAllFinish(list, list.sumOf { it.size ?: 0L })
            }
        }
    }

    /**
     * Deletes the cache folders of the checked items, off the main thread.
     */
    fun clean(list: List<VideoItemBean>) {
        // The filter runs on the caller's thread before the launch, so changing isChecked
        // afterwards does not change which folders are deleted.
        val checked = list.filter { it.isChecked }
        GlobalScope.launch(Dispatchers.IO) {
            checked.forEach { FileUtil.delete(it.cacheDir) }
        }
    }

    companion object {
        private val VIDEO_PACKAGES = arrayOf(
            "com.ss.android.ugc.aweme",
            "com.ss.android.ugc.aweme.lite",
            "com.smile.gifmaker",
            "com.kuaishou.nebula",
            "com.ss.android.article.video",
            "com.ss.android.ugc.live",
            "com.tencent.weishi"
        )
    }
}
