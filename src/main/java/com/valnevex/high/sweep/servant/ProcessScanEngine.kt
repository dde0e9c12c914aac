/*
 * Finds other apps' running processes or recent usage, offers them as checked scan items, and
 * kills the checked ones through the ActivityManager. getRunningApps tries its sources in a fixed
 * order: running services, then running app processes, then the pid directories under /proc, then
 * daily usage stats, stopping at the first source that yields any items. Every source passes its
 * candidates through isFilter, then getScanItem or createScanItem, which add each item's size to
 * totalSize and report it to the listener. Completion is reported once per scan, guarded by
 * hasCompleted, whether it comes from scanCompleted, stop or the last package-size callback.
 */
package com.valnevex.high.sweep.servant

import android.app.ActivityManager
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.os.Build
import androidx.annotation.RequiresApi
import com.valnevex.high.R
import com.valnevex.high.app.HighApp
import com.valnevex.high.storage.AppStorage
import com.valnevex.high.sweep.callback.ScanListener
import com.valnevex.high.sweep.help.MemoryHelper
import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.model.ScanItem
import com.valnevex.high.utils.ApkUtils
import com.valnevex.high.utils.PermissionHelper
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.Random
import java.util.regex.Pattern

/**
 * 进程扫描引擎
 */
class ProcessScanEngine(private var context: Context) : BaseScanEngine(ScanCategory.CATEGORY_PROCESS) {
    /**
     * Used by isFilter, getScanItem and createScanItem for package lookups, while
     * getInstallAppList uses the context's own package manager.
     */
    private val pkgManager: PackageManager by lazy { ApkUtils.instance.packageManager }
    /**
     * Supplies the service and process lists, per-pid memory info and the kill call.
     */
    private val am: ActivityManager by lazy { context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager }
    private var hasValue = false
    /**
     * Set by the startScan overload and by getRunningApps, and read by isFilter to drop packages
     * whose ApplicationInfo has FLAG_SYSTEM.
     */
    private var ignoreSystemApp = false

    /**
     * 系统白名单
     */
    private val whiteArr = arrayOf(
        "com.huawei.android.launcher", "com.android.systemui", "com.android.phone",
        "com.android.contacts", "com.android.bluetooth", "com.android.incallui",
        "com.android.providers.telephony", "com.android.server.telecom", "com.android.providers.applications",
        "com.android.providers.drm", "com.android.defcontainer", "com.android.vending", "com.android.settings",
        "com.android.gallery3d", "com.mediatek.voicecommand", "com.android.mms", "com.mediatek.bluetooth",
        "com.google.android.googlequicksearchbox", "com.google.android.gms", "com.android.vending",
        "com.sonyericsson.home", HighApp.context.packageName
    )

    /**
     * Lists installed apps rather than running ones; none of the items carry a size, and
     * completion is reported on the same thread before this returns.
     */
    fun startScan(listener: ScanListener, ignoreSystemApp: Boolean = true, needIcon: Boolean = false, useIgnore: Boolean = true) {
        this.ignoreSystemApp = ignoreSystemApp
        super.startScan(listener)

        listener.scanStart(category)
        listener.scanProgress(75F)

        //先显示安装应用
        getInstallAppList()

        // Reports the up to 18 items collected by getInstallAppList, all of size 0, so the
        // reported total is 0.
        scanCompleted()
    }

    override fun stop() {
        super.stop()
        // The compareAndSet lets only the first of stop or scanCompleted deliver a result, so the
        // listener never receives two completions for one scan.
        if (!hasCompleted.compareAndSet(false, true)) return
        if (resultList.size > 1)
            resultList.sortByDescending { it.size }
        listener?.scanCompleted(category, resultList, resultList.map { it.size }.sum())
    }

    //扫描完成
    private fun scanCompleted() {
        // When stop already reported, this returns at once, so it also sends no progress.
        if (!hasCompleted.compareAndSet(false, true)) return
        if (resultList.size > 1) resultList.sortByDescending { it.size }
        listener?.scanCompleted(category, resultList, resultList.map { it.size }.sum())
        // Progress is reported after completion, so a listener that adds the two values sees 75
        // from the start plus 25 here.
        listener?.scanProgress(25F)
    }

    /**
     * Runs the installed-app scan with a listener that ignores everything except the final list.
     * It returns that list, or null if no completion was delivered during the call.
     */
    fun startScan(): ArrayList<ScanItem>? {
        var result: ArrayList<ScanItem>? = null
        startScan(object : ScanListener {
            override fun scanStart(category: ScanCategory) { }
            override fun scanProgress(progress: Float) { }
            override fun scanPath(path: String) { }
            override fun scanSize(category: ScanCategory, size: Long) { }
            override fun scanCompleted(category: ScanCategory, list: ArrayList<ScanItem>, totalSize: Long) {
                result = list
            }
        }, true)
        return result
    }

    /**
     * Reports one aggregate "used memory" item, or an empty list when the last clean was under
     * five minutes ago.
     */
    override fun startScan(listener: ScanListener) {
        super.startScan(listener)
        listener.scanStart(category)
        listener.scanProgress(75F)

        //获取运行内存缓存
        if (System.currentTimeMillis() - AppStorage.lastCleanProcessTime >= 300000) //5分钟后才能扫描此缓存
            getUseMemory()

        scanCompleted()
    }

    override fun startClean(list: ArrayList<ScanItem>, completed: (() -> Unit)?) {
        // Recording the time first makes the next startScan(listener) within five minutes skip the
        // memory item.
        AppStorage.lastCleanProcessTime = System.currentTimeMillis()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.isChecked) {
                kill(item)
                // Removes killed items from the caller's list through the iterator, so afterwards
                // the list holds only unchecked items.
                iterator.remove()
            }
        }
        completed?.invoke()
    }

    /**
     * @param ignoreSystemApp: 是否忽略系统应用程序
     * @param needIcon : 需要加载icon图标，否则可为空
     */
    fun getRunningApps(ignoreSystemApp: Boolean = true, needIcon: Boolean = false): ArrayList<ScanItem> {
        // Calls init before collecting, and each source below checks resultList.size, so the
        // fallbacks run only while nothing has been collected.
        init()
        this.ignoreSystemApp = ignoreSystemApp

        //优先使用正在运行的服务查看进程
        getRunningServices(needIcon)
        if (!hasValue && resultList.size == 0)
            getRunningAppProcesses(needIcon)
        if (!hasValue && resultList.size == 0)
            getRunningAppProc(needIcon) //这一步需要较好时长
        if (!hasValue && resultList.size == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
            && PermissionHelper.checkUsageAccess(context))
            // The usage-stats fallback needs API 22 or higher and granted usage access. The else
            // branch sorts results from the earlier sources, largest memory first.
            getRunningAppUsage(needIcon)
        else {
            if (resultList.size > 1)
                resultList.sortByDescending { it.size }
        }
        return resultList
    }

    /**
     * 结束进程
     */
    fun kill(item: ScanItem) {
        // Takes a package name, not a pid, so every background process of that package is asked to
        // end.
        am.killBackgroundProcesses(item.pkgName)
    }

    private fun getRunningAppProcesses(needIcon: Boolean = true, useIgnore: Boolean = true) {
        val processes = am.runningAppProcesses ?: return
        for (i in processes.indices) {
            if (stop.get()) break
            val process = processes[i]
            // Only the first package of each process is considered, so a process shared by several
            // packages is listed under one of them.
            val pkgName = process.pkgList[0]
            if (isFilter(pkgName, process.pid, useIgnore))
                resultList.add(getScanItem(pkgName, process.pid, needIcon))
        }
    }

    private fun getRunningServices(needIcon: Boolean = true, useIgnore: Boolean = true) {
        // A package with several services shows up several times here, but isFilter rejects it
        // once it is already in resultList.
        val services = am.getRunningServices(Int.MAX_VALUE)
        for (service in services) {
            if (stop.get()) break
            val pkgName = service.service.packageName
            if (isFilter(pkgName, service.pid, useIgnore))
                resultList.add(getScanItem(pkgName, service.pid, needIcon))
        }
    }

    private fun getRunningAppProc(needIcon: Boolean = true, useIgnore: Boolean = true) {
        var pid: Int
        val sampleProcess = File("/proc").listFiles()
        for (process in sampleProcess) {
            if (stop.get()) break
            if (!process.isDirectory) continue
            try {
                // Non-numeric entries under /proc make toInt throw. That throw, and a process that
                // ends before its cmdline is read, are swallowed by the catch below, so the entry
                // is skipped.
                pid = process.name.toInt()
                val pkgName = getPkgNameByPid(pid)
                if (pkgName != null && isFilter(pkgName, pid, useIgnore))
                    resultList.add(getScanItem(pkgName, pid, needIcon))
            } catch (e: Exception) {
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private fun getRunningAppUsage(needIcon: Boolean = true, useIgnore: Boolean = true, showPercent: Boolean = false) {
        val mUsageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val end = System.currentTimeMillis()
        //统计最近一天的使用情况
        val result = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, end - 60 * 60 * 1000 * 24, end)
        if (result != null && result.size > 0) {
            val statsList = ArrayList<UsageStats>()
            var totalTime = 0L
            for (i in result.indices) {
                // The total covers every returned stat, including filtered-out packages, and is
                // the denominator for usedPercent below.
                totalTime += (result[i].lastTimeStamp - result[i].firstTimeStamp)
                val pkgName = result[i].packageName
                if (isFilter(pkgName, null, useIgnore))
                    statsList.add(result[i])
            }
            if (statsList.isEmpty()) {
                scanCompleted()
                return
            }
            for (index in statsList.indices) {
                // Marks the last candidate, because completion is triggered while handling it
                // rather than after the loop.
                val ready = index == statsList.size - 1
                val value = statsList[index]
                val pkgName = value.packageName
                var hasSame = false
                synchronized(this) {
                    for (l in resultList) {
                        if (pkgName == l.pkgName)
                            hasSame = true
                    }
                }
                if (hasSame) {
                    // Below API 26, size callbacks for earlier packages may still be due.
                    if (ready && lastQuerySent()) scanCompleted()
                    continue
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Example: 30 minutes in the foreground out of a 600-minute totalTime gives
                    // 0.05. Such items are added with size 0 and carry only this share.
                    val usedPercent = (value.totalTimeInForeground / totalTime.toDouble()) //占比
                    // The 1/10000 cut-off only applies when showPercent is true, and
                    // getRunningApps never passes it.
                    if (usedPercent <= 0.0001f && showPercent) {//至少使用了1/10000
                        if (ready) scanCompleted()
                        continue
                    }
                    resultList.add(createScanItem(pkgName, 0, usedPercent.toFloat()))
                    if (ready) scanCompleted()
                } else
                    getAppSize(pkgName, ready)
            }
        } else
            scanCompleted()
    }

    private fun getInstallAppList() {
        var index = 0
        val pm = context.packageManager
        val packages = pm.getInstalledPackages(0)
        // Newest updates come first, so the 18-item cap keeps the most recently installed or
        // updated apps that pass the filter.
        for (pac in packages.sortedByDescending { it.lastUpdateTime }) {
            val pkgName = pac.packageName
            // Passing a null pid makes isFilter accept without its duplicate check; getPackages
            // returns each package once anyway.
            if (isFilter(pkgName, null, true)) {
                val item = ScanItem()
                item.icon = pac.applicationInfo.loadIcon(pm)
                item.size = 0
                item.name = pac.applicationInfo.loadLabel(pm).toString()
                item.pkgName = pkgName
                item.category = ScanCategory.CATEGORY_PROCESS
                resultList.add(item)
                index++
                if (index == 18) break
            }
        }
    }

    /**
     * 获取已使用内存
     */
    private fun getUseMemory() {
        val total = MemoryHelper.getTotalMemory(context)
        val avail = MemoryHelper.getAvailMemory(context)
        val item = ScanItem()
        if (GARBAGE_SIZE_PARAMETER < 0)
            // nextInt(7) yields 0 to 6, so the factor is 0.7 to 1.3. It is chosen once and then
            // kept in the companion for all later scans.
            GARBAGE_SIZE_PARAMETER = (Random().nextInt(7) + 7) / 10F //0.7f~1.3f
        // Example: 4 GB total and 1.5 GB available with factor 0.8 gives 2 GB reported.
        item.size = ((total - avail) * GARBAGE_SIZE_PARAMETER).toLong()
        item.name = "应用已使用内存"
        item.icon = context.getDrawable(R.mipmap.icon_process_clean)
        item.category = ScanCategory.CATEGORY_PROCESS
        resultList.add(item)
    }

    /**
     * 运行中的服务和进程数量都不大于1时,需要获取使用情况权限
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    fun needUsageAccess(): Boolean {
        // Returns false as soon as either list has more than one entry, because direct listing
        // then already shows other apps. Null or single-entry lists from both calls mean usage
        // stats are needed.
        val services = am.getRunningServices(Int.MAX_VALUE)
        if (services != null && services.size > 1)
            return false
        val processes = am.runningAppProcesses
        if (processes != null && processes.size > 1)
            return false
        return true
    }

    /**
     * 是否过滤(即是否可杀)
     * @param pkgName: 包名
     * @param pid: 进程pid 如果未null,则说明只扫描安装包
     * @param useIgnore: 使用忽略
     */
    private fun isFilter(pkgName: String, pid: Int?, useIgnore: Boolean): Boolean {
        //系统应用不过滤
        for (white in whiteArr) { //过滤系统白名单及当前程序
            // A true result means keep the package as a killable candidate; every exclusion
            // returns false.
            if (white == pkgName)
                return false
        }
        if (pkgName.contentEquals(HighApp.context.packageName))
            return false
        // Drops names starting with "android", such as the core "android" package, before any
        // package lookup is made.
        if (pkgName.startsWith("android")) //过滤系统进程
            return false
        try {
            // Packages the package manager cannot resolve, as a cmdline name that is not an
            // installed package, end up in the catch and are dropped.
            val pi = pkgManager.getPackageInfo(pkgName, 0)
            if (ignoreSystemApp && pi.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0)
                return false
            // With no pid, the caller works from a list of packages rather than processes, so the
            // duplicate check is skipped.
            if (pid == null) return true
        } catch (e: Exception) {
            return false
        }
        //判断是否有相同的pkgName
        var ret = true
        // Keeps one item per package across all processes and services found for it.
        for (r in resultList) {
            if (r.pkgName == pkgName) {
                ret = false
                break
            }
        }
        return ret
    }

    /**
     * @param pkgName:包名
     * @param pid :进程id 如果为null,方法会去获取安装包数据,这里pid只用来判断是否去获取运行内存
     * @param needIcon : 是否需要获取图标icon
     */
    @Suppress("DEPRECATION")
    private fun getScanItem(pkgName: String, pid: Int?, needIcon: Boolean): ScanItem {
        val item = ScanItem()
        item.pkgName = pkgName
        item.category = category
        if (pid != null)
            // Only pid-based items get a memory size; without a pid the size stays at ScanItem's
            // default.
            item.size = getUseMemory(intArrayOf(pid))
        try {
            val appInfo = pkgManager.getPackageInfo(pkgName, 0)
            if (needIcon)
                item.icon = appInfo.applicationInfo.loadIcon(pkgManager)
            // If the lookup fails, name stays unset and the listener is given "System Process" as
            // the path below.
            item.name = appInfo.applicationInfo.loadLabel(pkgManager).toString()
        } catch (e: Exception) {
        }
        // Items start checked, so startClean kills them unless the user unchecks them.
        item.isChecked = true
        totalSize += item.size
        listener?.scanSize(category, item.size)
        listener?.scanPath(item.name ?: "System Process")
        return item
    }

    private fun createScanItem(pkgName: String, size: Long, percent: Float = 0f): ScanItem {
        val item = ScanItem()
        item.pkgName = pkgName
        item.category = category
        item.size = size
        item.usedPercent = percent
        // Unlike getScanItem, a failed lookup is not caught here. Callers only pass names that
        // isFilter already resolved.
        val appInfo = pkgManager.getPackageInfo(pkgName, 0)
        item.icon = appInfo.applicationInfo.loadIcon(pkgManager)
        item.name = appInfo.applicationInfo.loadLabel(pkgManager).toString()
        item.isChecked = true
        totalSize += item.size
        listener?.scanSize(category, item.size)
        listener?.scanPath(item.name ?: "System Process")
        return item
    }

    /**
     * 根据pid 获取使用内存大小
     */
    @Suppress("DEPRECATION")
    private fun getUseMemory(pids: IntArray): Long {
        val memInfos = am.getProcessMemoryInfo(pids)
        // totalPss is in KB. Example: 2048 KB gives (1 + 2048) * 1024 = 2,098,176 bytes; the extra
        // 1 keeps even an empty result non-zero.
        return (1 + memInfos.sumOf { it.totalPss.toLong() }) * 1024 //总大小 Kb * 1024 转为 byte
    }

    private fun getAppSize(pkgName: String, ready: Boolean): Long {
        var size: Long = 0
        // getPackageSizeInfo is reached by reflection. Results come back through the observer, so
        // the returned size is still 0 at return time. The item is added inside the callback; the
        // callback that leaves none due, once the last package's query was sent, reports
        // completion, or this method does when none is due.
        val method = PackageManager::class.java.getMethod("getPackageSizeInfo", String::class.java, IPackageStatsObserver::class.java)
        try {
            method.invoke(pkgManager, pkgName, object : IPackageStatsObserver.Stub() {
                override fun onGetStatsCompleted(pStats: PackageStats?, succeeded: Boolean): Unit = synchronized(this@ProcessScanEngine) {
                    if (pStats != null)
                        // Example: 10 MB cache, 20 MB data and 5 MB code gives 35 MB. When pStats
                        // is null, the item is added with size 0.
                        size = pStats.cacheSize.plus(pStats.dataSize.plus(pStats.codeSize))
                    resultList.add(createScanItem(pkgName, size))
                    // pendingSizes is shared with every outstanding callback and is only changed
                    // under the engine's lock.
                    if (--pendingSizes == 0 && allSent) {
                        if (resultList.size > 1)
                            resultList.sortByDescending { it.size }
                        listener?.scanCompleted(category, resultList, resultList.map { it.size }.sum())
                        listener?.scanProgress(25F)
                    }
                }
            })
            // The count goes up only after invoke returns without throwing, so a failed reflective
            // call leaves nothing pending.
            synchronized(this) { pendingSizes++ }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (ready && lastQuerySent()) scanCompleted()
        // The observer runs after this returns, so the value returned here is the initial 0.
        return size
    }

    /**
     * 根据pid 获取包名
     */
    private fun getPkgNameByPid(pid: Int): String? {
        var line: String?
        var separator: String
        var cmdlineReader: BufferedReader? = null
        // Accepts only dot-separated identifiers that start with a letter, such as
        // "com.example.app". Shell commands and paths are rejected and yield null.
        val pattern = Pattern.compile("^([A-Za-z][A-Za-z0-9_]*[.|:])*[A-Za-z][A-Za-z0-9_]*$")
        var procname: String? = null
        try {
            cmdlineReader = BufferedReader(FileReader(String.format("/proc/%d/cmdline", pid)))
            separator = ""
            val sb = StringBuilder()
            line = cmdlineReader.readLine()
            while (line != null) {
                sb.append(separator)
                sb.append(line)
                separator = "\n"
                line = cmdlineReader.readLine()
            }
            // cmdline 以 '\u0000' 分隔参数,去掉首尾的控制字符
            procname = sb.toString().trim { it <= ' ' }
            if (procname.contains(":"))
                // Process names such as "com.example.app:remote" are cut at the first colon to
                // "com.example.app".
                procname = procname.split(":").toTypedArray()[0]
            val matcher = pattern.matcher(procname)
            if (!matcher.matches()) procname = null
        } finally {
            // There is no catch here, so a missing /proc entry throws to the caller after the
            // reader is closed.
            cmdlineReader?.close()
        }
        return procname
    }

    companion object {
        /**
         * A negative value means not chosen yet. Being in the companion, it is shared by all
         * engines in the process.
         */
        var GARBAGE_SIZE_PARAMETER = -1F
    }
}
