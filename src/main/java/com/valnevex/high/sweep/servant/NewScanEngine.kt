/*
 * Runs a device junk scan by starting a cache, a process and an sdcard engine in parallel
 * coroutines and merging their callbacks through one shared listener. That listener sums sizes per
 * category and in total, stores each category's item list in resultMap, and relays events to
 * registered observers by posting them to handler. A scan counts as finished after four category
 * completions, and the stored lists then feed startClean, which passes each list back to the
 * engine that owns it. autoStartScan runs a separate pass that reports only the combined size.
 * reset must be called before the state reads as idle again.
 */
package com.valnevex.high.sweep.servant

import android.os.Handler
import android.util.Log
import com.valnevex.high.app.HighApp
import com.valnevex.high.sweep.callback.ScanListener
import com.valnevex.high.sweep.callback.ScanObserverCallback
import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.model.ScanItem
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 新扫描引擎
 */
class NewScanEngine {

    private var totalSize: Long = 0L
    private var cacheSize: Long = 0L
    private var processSize: Long = 0L
    private var junkSize: Long = 0L
    private var apkSize: Long = 0L
    private var totalProgress: Float = 0f
    /**
     * The no-argument Handler binds to the Looper of the thread that first touches instance and
     * fails on a thread without one; every observer callback runs on that thread.
     */
    private val handler = Handler()
    private val listeners = CopyOnWriteArrayList<ScanObserverCallback>()
    private val categoryList = arrayListOf<BaseScanEngine>()
    private val isScanning = AtomicBoolean(false)
    /**
     * Filled only from posted scanCompleted calls, one list per category; startClean, result and
     * registerScanListener all read it.
     */
    private var resultMap = hashMapOf<ScanCategory, ArrayList<ScanItem>>()

    fun isScanning(): Boolean {
        // Stays true after a finished scan, because resultMap remains non-empty until reset()
        // clears it.
        return isScanning.get() or (processSize != 0L) or resultMap.isNotEmpty()
    }

    // 注册监听
    fun registerScanListener(listener: ScanObserverCallback) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            // A late observer gets the stored results at once, but only once all four categories
            // are in and no scan is running.
            if (!isScanning.get() && isScanCompleted()) {
                listener.onScanCompleted(resultMap)
            }
        }
    }

    // 取消监听
    fun unRegisterScanListener(listener: ScanObserverCallback) {
        listeners.remove(listener)
    }

    /**
     * 是否完全扫描完成
     */
    fun isScanCompleted(): Boolean {
        // Four entries are needed because startClean reads four categories: cache, process, junk
        // and apk.
        return resultMap.size == 4
    }

    /**
     * 是否没有扫描过
     */
    fun hasNotStart(): Boolean {
        return resultMap.size == 0
    }

    fun startScan() {
        GlobalScope.launch {
            synchronized(categoryList) {
                // Drops the engines of any earlier run, under the same lock that stopScan and
                // startClean use.
                categoryList.clear()
                isScanning.compareAndSet(false, true)
                categoryList.addAll(
                    arrayListOf(
                        CacheScanEngine(HighApp.context),
                        ProcessScanEngine(HighApp.context),
                        SdcardScanEngine(HighApp.context)
                    )
                )

                // Each engine runs in its own coroutine, so all three report concurrently into the
                // shared listener.
                categoryList.forEach { engine ->
                    GlobalScope.launch { engine.startScan(listener) }
                }
            }
        }
    }

    @Synchronized
    fun autoStartScan(action: (size: Long) -> Unit) {
        // Counters are local to this call, so each auto pass counts from zero and never touches
        // the shared sums or resultMap.
        val autoCompletedCount = AtomicInteger(0)
        val autoCompletedSize = AtomicLong(0L)

        GlobalScope.launch {
            // This local list shadows the field, so stopScan and startClean cannot reach these
            // engines.
            val categoryList = arrayListOf<BaseScanEngine>(
                CacheScanEngine(HighApp.context),
                ProcessScanEngine(HighApp.context),
                SdcardScanEngine(HighApp.context)
            )

            categoryList.forEach {
                GlobalScope.launch {
                    it.startScan(object : ScanListener {
                        override fun scanStart(category: ScanCategory) {
                        }

                        override fun scanSize(category: ScanCategory, size: Long) {
                        }

                        override fun scanPath(path: String) {
                        }

                        override fun scanProgress(progress: Float) {
                        }

                        override fun scanCompleted(
                            category: ScanCategory,
                            list: ArrayList<ScanItem>,
                            totalSize: Long
                        ) {
                            autoCompletedSize.addAndGet(totalSize)
                            // The action fires once, on the fourth completion. For example, totals
                            // of 10, 20, 30 and 40 give 100. It runs on the reporting engine's
                            // thread, not through handler.
                            if (autoCompletedCount.incrementAndGet() == 4) {
                                action.invoke(autoCompletedSize.get())
                            }
                        }
                    })
                }
            }
        }
    }

    fun stopScan() {
        // The same lock as startScan, so the list is not refilled while it is walked.
        synchronized(categoryList) {
            categoryList.forEach {
                it.stop()
            }
        }
    }

    fun startClean() {
        GlobalScope.launch {
            synchronized(categoryList) {
                // Uses the engines from the last startScan; before any scan the list is empty and
                // nothing is cleaned, and categories without stored results are skipped.
                categoryList.forEach { cateEngine ->
                    when (cateEngine) {
                        is CacheScanEngine -> {
                            resultMap[ScanCategory.CATEGORY_CACHE]?.let { cateEngine.startClean(it) }
                        }

                        is ProcessScanEngine -> {
                            resultMap[ScanCategory.CATEGORY_PROCESS]?.let {
                                cateEngine.startClean(it)
                            }
                        }

                        is SdcardScanEngine -> {
                            resultMap[ScanCategory.CATEGORY_JUNK]?.let { cateEngine.startClean(it) }
                            resultMap[ScanCategory.CATEGORY_APK]?.let { cateEngine.startClean(it) }
                        }
                    }
                }
            }
        }
    }

    val result: HashMap<ScanCategory, ArrayList<ScanItem>>
        /**
         * Returns the live map rather than a copy, so later posts and reset() change what the
         * caller holds.
         */
        @Synchronized get() = resultMap

    //--------------------------------- Scan ------------------------------------//

    private val listener = object : ScanListener {
        // Counts completions across engines and is set back to zero after the fourth, so the next
        // startScan starts fresh.
        private var completedCount = AtomicInteger(0)

        override fun scanStart(category: ScanCategory) {
        }

        // Engines report from several threads, so the sums are updated under this listener's lock.
        override fun scanSize(category: ScanCategory, size: Long): Unit = synchronized(this) {
            var categorySize = 0L
            when (category) {
                ScanCategory.CATEGORY_CACHE -> {
                    cacheSize += size
                    categorySize = cacheSize
                }
                ScanCategory.CATEGORY_PROCESS -> {
                    processSize += size
                    categorySize = processSize
                }
                ScanCategory.CATEGORY_JUNK -> {
                    junkSize += size
                    categorySize = junkSize
                }
                ScanCategory.CATEGORY_APK -> {
                    apkSize += size
                    categorySize = apkSize
                }
                else -> {}
            }
            // If cache reports 100 and then 50, cacheSize becomes 150 and totalSize grows by the
            // same amounts.
            totalSize += size
            handler.post {
                // totalSize is read when the post runs, so it may already include later reports,
                // while categorySize is the value captured in this call.
                listeners.forEach { it.onScanTotalSize(totalSize) }
                listeners.forEach { it.onScanCategorySize(category, categorySize) }
            }
        }

        override fun scanPath(path: String) {
            handler.post { listeners.forEach { it.onScanPath(path) } }
        }

        override fun scanProgress(progress: Float) {
            handler.post {
                // Progress is summed on the handler thread only, so no lock is needed here.
                totalProgress += progress
                listeners.forEach { it.onScanProgress(totalProgress) }
            }
        }

        override fun scanCompleted(
            category: ScanCategory,
            list: ArrayList<ScanItem>,
            totalSize: Long
        ) {
            handler.post {
                // In this method, totalSize is the parameter, meaning the category's own total,
                // not the engine-wide field.
                resultMap[category] = list
                listeners.forEach { it.onScanCategoryCompleted(category, totalSize) }
                if (completedCount.incrementAndGet() == 4) {
                    // 400 is sent as the final progress whatever the summed value reached.
                    listeners.forEach { it.onScanProgress(400f) }
                    listeners.forEach { it.onScanCompleted(resultMap) }
                    isScanning.compareAndSet(true, false)
                    completedCount.set(0)
                }
            }
        }
    }

    fun reset() {
        Log.i("scanBugLog", "reset")
        // completedCount, categoryList and listeners are left as they are, and posts still queued
        // on handler may write results again after this call.
        isScanning.set(false)
        resultMap.clear()
        totalSize = 0L
        cacheSize = 0L
        processSize = 0L
        junkSize = 0L
        apkSize = 0L
        totalProgress = 0F
    }

    companion object {

        /**
         * Created once, on first access, with synchronized initialisation.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NewScanEngine() }

    }

}
