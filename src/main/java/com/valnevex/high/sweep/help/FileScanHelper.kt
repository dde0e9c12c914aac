/*
 * Walks each storage root returned by FileUtil.getExtSDCardPath depth-first, passing every file
 * and every entered directory to each registered FileScanCallback through filterFile, and
 * reporting the current path and progress to a ScanListener. Observers must be added before
 * startScan. startScan stores the listener that scanFile reads. The shared stop flag ends the walk
 * early and is never reset here. startClean deletes the checked items and removes them from the
 * caller's list.
 */
package com.valnevex.high.sweep.help

import android.content.Context

import com.valnevex.high.sweep.callback.FileScanCallback
import com.valnevex.high.sweep.callback.ScanListener
import com.valnevex.high.sweep.model.ScanItem
import com.valnevex.high.utils.FileUtil

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 文件扫描帮助类
 */
class FileScanHelper(private val context: Context,
                     private val maxDepth: Int) {

    /**
     * Callbacks run in the order they were added, and an observer added twice is called twice.
     */
    private var observers: ArrayList<FileScanCallback> = ArrayList()

    fun addObserver(observer: FileScanCallback) {
        observers.add(observer)
    }

    fun getObserversCount(): Int = observers.size

    private lateinit var listener: ScanListener
    /**
     * Once stop() has run, any later startScan walks nothing but still calls initResult.
     */
    private var stop = AtomicBoolean(false)
    private var baseProgress = 0

    fun startScan(listener: ScanListener) {
        this.listener = listener
        val paths = FileUtil.getExtSDCardPath(context)
        // When there are no paths, each observer gets onError and not initResult.
        if (paths == null) {
            for (observer: FileScanCallback in observers)
                observer.onError()
            return
        }

        for (path: String in paths) {
            // 如果不是暂停状态
            if(!stop.get())
                scanFile(0, path)
        }
        // 初始化信息
        for (observer: FileScanCallback in observers)
            // This runs whether the walk finished or was stopped, so a stop() during a scan can
            // make observers receive initResult twice.
            observer.initResult()
    }

    fun stop() {
        stop.set(true)
        for (observer: FileScanCallback in observers)
            observer.initResult()
    }

    /**
     * 文件清理操作
     */
    fun startClean(list: ArrayList<ScanItem>, completed: (() -> Unit)?) {
        // An explicit iterator lets checked items be removed during the loop without a
        // ConcurrentModificationException.
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.isChecked) {
                // 携带子文件列表时一并删除
                item.pathList?.forEach { e ->
                    FileUtil.delete(File(e.path))
                }

                FileUtil.delete(File(item.path))
                iterator.remove()
            }
        }

        // This runs even when nothing was checked, and afterwards the list holds only unchecked
        // items.
        completed?.invoke()
    }

    ///////////////////////////////////////////////////////////////////////////
    // // 扫描操作
    ///////////////////////////////////////////////////////////////////////////

    private fun scanFile(deep: Int, rootDir: String) {
        listener.scanPath(rootDir)// 扫描对应路径

        val newDeep = deep + 1
        val rootFile = File(rootDir)
        if (rootFile.exists() && rootFile.isDirectory) {
            // An unreadable directory returns here without reporting progress.
            val list = rootFile.list() ?: return

            for (str in list) {
                // 如果是停止状态
                if(stop.get()) return

                if (deep == 0)
                    // Each top-level entry adds 200/size, so a root with 4 entries reports 50 four
                    // times, for 200 per root.
                    listener.scanProgress(200f / list.size)    // 只在第一层汇报进度

                // 文件填充
                val file = File(rootDir + File.separator + str)
                // An entry can vanish between listing and this check, and it is then skipped.
                if (!file.exists()) continue

                // 文件逻辑
                if (!file.isDirectory) {
                    // 文件过滤
                    for (observer: FileScanCallback in observers) {
                        observer.filterFile(file, true)
                    }
                } else {
                    // A directory at depth maxDepth or deeper is neither reported nor entered. With
                    // maxDepth 3, files down to three levels below a root are reported.
                    if (file.isDirectory && newDeep < maxDepth) {
                        if (!file.exists()) continue

                        for (observer: FileScanCallback in observers) {
                            // A directory is reported with false before its contents, so observers
                            // see a parent before its children.
                            observer.filterFile(file, false)
                        }

                        scanFile(newDeep, file.absolutePath)
                    }
                }// 文件夹逻辑
            }
        }
    }
}
