/*
 * Finds app cache in two passes and reports it to a ScanListener: first each installed app's
 * "cache" folder under the external Android/data directory, then, before Android 8, each installed
 * package's internal cache size through a hidden PackageManager query that PackageSizeObserver
 * answers asynchronously. Both passes feed addCacheItem, which merges sizes per package into
 * resultList, folds pathless results into one system cache entry, and updates totalSize and the
 * listener. Completion is sent at most once, guarded by the hasCompleted compare-and-set, from
 * whichever of stop, addCacheItem, the observer or the inner pass gets there first, always after
 * sorting by size descending. startClean deletes checked folders and asks the system to free
 * storage for pathless items.
 */
package com.valnevex.high.sweep.servant

import android.content.Context
import android.content.pm.IPackageDataObserver
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.valnevex.high.R
import com.valnevex.high.sweep.callback.ScanListener
import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.model.ScanItem
import com.valnevex.high.utils.ApkUtils
import com.valnevex.high.utils.FileUtil
import com.valnevex.high.utils.ImageUtils
import java.io.File
import java.lang.reflect.Method

class CacheScanEngine(private var context: Context) : BaseScanEngine(ScanCategory.CATEGORY_CACHE) {
    private val pkgManager: PackageManager by lazy { ApkUtils.instance.packageManager }
    /**
     * When false, pathless results are dropped instead of merged into the system cache item.
     */
    private var showSystemCache = true

    private lateinit var childItems: ArrayList<ScanItem>

    override fun init() {
        super.init()
        childItems = ArrayList()
    }

    /**
     * Decides whether addCacheItem loads a drawable for each new item; the two-argument startScan
     * sets it per scan.
     */
    private var needIcon = true

    /**
     * Stores the flag before delegating so icon loading applies to this scan; its default false
     * differs from the field's initial true.
     */
    fun startScan(listener: ScanListener, needIcon: Boolean = false) {//是否需要拿到包信息
        this.needIcon = needIcon
        startScan(listener)
    }

    /**
     * Both passes run synchronously on the calling thread, external first; an exception escaping
     * either pass skips what remains and is only logged, so completion may then come only from
     * stop or a size callback.
     */
    override fun startScan(listener: ScanListener) {
        super.startScan(listener)
        listener.scanStart(category)
        try {
            scanExternalCache()
            scanInnerCache()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Shares the engine monitor with addCacheItem and the observer, so sorting and reporting never
     * overlap; if the scan already completed, the compare-and-set fails and nothing is sent twice.
     */
    @Synchronized
    override fun stop() {
        super.stop()
        if (hasCompleted.compareAndSet(false, true)) {
            resultList.sortByDescending { it.size }
            listener?.scanCompleted(
                category,
                resultList,
                resultList.map { it.size }.sum()
            )
        }
    }

    /**
     * An explicit iterator lets deleted folder items leave the caller's list in place, while
     * pathless items stay in it.
     */
    override fun startClean(list: ArrayList<ScanItem>, completed: (() -> Unit)?) {
        val iterator: MutableIterator<ScanItem> = list.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.isChecked) {
                if (!TextUtils.isEmpty(item.path)) {
                    FileUtil.delete(File(item.path))
                    iterator.remove()
                } else {
                    try {
                        val packageManager = ApkUtils.instance.packageManager
                        // Asks the system through reflection to free Long.MAX_VALUE bytes, that is
                        // as much cache as it can; any failure is ignored.
                        packageManager.javaClass.getMethod(
                            "freeStorageAndNotify",
                            java.lang.Long.TYPE,
                            IPackageDataObserver::class.java,
                        ).invoke(
                            packageManager,
                            Long.MAX_VALUE,
                            CacheCleanObserver()
                        )
                    } catch (_: Exception) {
                    }
                }
            }
        }
        // Runs right after the loop, without waiting for CacheCleanObserver.
        completed?.invoke()
    }


    private fun scanExternalCache() {
        // Only the first path returned by getExtSDCardPath is scanned.
        val extPath = File(FileUtil.getExtSDCardPath(context)?.get(0), "/Android/data")
        if (!extPath.exists()) return
        try {
            if (extPath.isDirectory) {
                val files = extPath.listFiles()

                files.forEachIndexed { index, it ->
                    if (stop.get()) {
                        return
                    }
                    // Each entry adds 80/n percent so this pass totals 80 and the inner pass adds
                    // the last 20; with 40 entries each step is 2.
                    listener?.scanProgress(80f / files.size)
                    if (it?.isDirectory == true) {
                        // Skips this app's own folder and any folder not named after an installed
                        // package.
                        if (!TextUtils.equals(it.name, context.packageName)) {
                            if (ApkUtils.instance.isAppInstall(it.name)) {
                                checkCache(it, it.name)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only direct children named "cache" are checked; the length test is a cheap filter before
     * getFileSize walks the tree, and the absolute path is kept so startClean can delete that
     * folder.
     */
    private fun checkCache(path: File, pkgName: String) {
        val files = path.listFiles() ?: return
        for (file in files) {
            if (stop.get()) {
                break
            }
            if (file.isDirectory) {
                if (TextUtils.equals(file.name, "cache") && file.length() > 0) {
                    val cacheSize = FileUtil.getFileSize(file)
                    if (cacheSize > 0) {
                        addCacheItem(file.absolutePath, pkgName, cacheSize,false)
                    }
                }
            }
        }
    }

    @Synchronized
    private fun addCacheItem(path: String, pkgName: String, size: Long,isLast :Boolean) {
        val empty = TextUtils.isEmpty(path)
        // Entries without a path are system cache and are merged into a single item
        val itemPkgName: String
        if (empty) {
            if (!showSystemCache) {
                return
            }
            itemPkgName = SYSTEM_CACHE_PKG
        } else {
            itemPkgName = pkgName
        }
        // A later result for a package already listed only adds size and reports no new path;
        // results of 100 and 50 for one package leave one item of 150 and raise totalSize by 150.
        for (item in resultList) {
            if (item.pkgName == itemPkgName) {
                item.size += size
                totalSize += size
                listener?.scanSize(category, size)
                if(isLast){
                    if(hasCompleted.compareAndSet(false,true)){
                        resultList.sortByDescending { it.size }
                        listener?.scanCompleted(category, resultList,resultList.map { it.size }.sum())
                    }
                }
                return
            }
        }
        // New items start checked so a following clean includes them; the system entry takes a
        // string resource name and the launcher icon, others the package label and icon.
        val item = ScanItem()
        if (empty) {
            item.pkgName = SYSTEM_CACHE_PKG
            item.name = context.getString(R.string.system_cache)
            if (needIcon) {
                item.icon = ImageUtils.getDrawable(R.mipmap.ic_launcher)
            }
        } else {
            item.pkgName = itemPkgName
            item.name = ApkUtils.instance.getApplicationLabel(itemPkgName)
            if (needIcon) {
                item.icon =
                    pkgManager.getPackageInfo(pkgName, 0).applicationInfo.loadIcon(pkgManager)
            }
        }
        item.isChecked = true
        item.size = size
        item.category = category
        item.path = path
        totalSize += size
        resultList.add(item)
        listener?.scanPath(path)
        listener?.scanSize(category, size)
        if(isLast){
            if(hasCompleted.compareAndSet(false,true)){
                resultList.sortByDescending { it.size }
                listener?.scanCompleted(category, resultList,resultList.map { it.size }.sum())
            }
        }
    }

    /**
     * Every result from this observer is passed with an empty path, so all per-package internal
     * cache sizes merge into the single system cache item. The callback that leaves none due,
     * once the last query was sent, is the last and reports completion.
     */
    inner class PackageSizeObserver : IPackageStatsObserver.Stub() {

        /**
         * Locks the engine, the same monitor as addCacheItem and stop, since answers arrive from
         * outside the scan loop. The decrement counts this answer before isLast is judged, and an
         * empty or failed answer still counts and may send completion without adding an item.
         */
        override fun onGetStatsCompleted(pStats: PackageStats?, succeeded: Boolean): Unit = synchronized(this@CacheScanEngine) {
            val isLast = --pendingSizes == 0 && allSent
            if (pStats != null && pStats.cacheSize > 0) {
                val pkgName = pStats.packageName!!
                addCacheItem("", pkgName, pStats.cacheSize,isLast)
            } else {
                if(isLast){
                    if(hasCompleted.compareAndSet(false,true)){
                        resultList.sortByDescending { it.size }
                        listener?.scanCompleted(category, resultList,resultList.map { it.size }.sum())
                    }
                }
            }
        }
    }

    /**
     * The own package is skipped but still finishes the scan when it is the last entry.
     */
    private fun scanInnerCache() {
        val packageManager = context.packageManager
        val packages: List<PackageInfo> = packageManager.getInstalledPackages(0)
        Log.i("cacheLog", " " + packages.size + " ")

        for (i in packages.indices) {
            if (stop.get()) {
                return
            }
            // With 120 packages only index 119 is last.
            val isLast=i==packages.size-1

            if(packages[i].packageName==context.packageName){
                if(isLast){
                    if(hasCompleted.compareAndSet(false,true)){
                        resultList.sortByDescending { it.size }
                        listener?.scanCompleted(category, resultList,resultList.map { it.size }.sum())
                    }
                }
                continue
            }
            try {
                //反射
                // The hidden size query works only before Android 8, which replaced it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    val method: Method = PackageManager::class.java.getMethod(
                        "getPackageSizeInfo",
                        String::class.java,
                        IPackageStatsObserver::class.java
                    )
                    method.invoke(
                        packageManager,
                        packages[i].packageName,
                        PackageSizeObserver()
                    )
                    // A query is counted as outstanding only once invoke has returned, so a call
                    // that throws is never counted.
                    synchronized(this) { pendingSizes++ }
                }
            } catch (e: Exception) {
            } finally {
                // For the last package, completion is reported here only when no size callback is
                // still due, whether or not the reflective call ran or threw.
                if(isLast && lastQuerySent()){
                    if(hasCompleted.compareAndSet(false,true)){
                        resultList.sortByDescending { it.size }
                        listener?.scanCompleted(category, resultList,resultList.map { it.size }.sum())
                    }
                }
            }
        }
        // Not reached when a stop request ends the loop early.
        listener?.scanProgress(20f)
    }

    /**
     * Passed to freeStorageAndNotify; its result is not used.
     */
    inner class CacheCleanObserver : IPackageDataObserver.Stub() {
        override fun onRemoveCompleted(packageName: String?, succeeded: Boolean) {

        }
    }

    companion object {
        /**
         * Key under which all pathless results merge, compared with real package names in
         * resultList.
         */
        private const val SYSTEM_CACHE_PKG = "com.system.cache"
    }
}
