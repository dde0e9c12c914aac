package com.valnevex.high.sweep.servant

import com.valnevex.high.sweep.callback.ScanListener
import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.model.ScanItem

import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseScanEngine(var category: ScanCategory) {

    protected var totalSize =0L  // 清理总大小
    protected var baseProgress = 0
    protected var stop = AtomicBoolean(false) // 暂停标记
    protected var listener: ScanListener? = null
    protected var resultList = ArrayList<ScanItem>()

    // 扫描完成
    protected val hasCompleted = AtomicBoolean(false)

    // Size queries sent whose callback has not arrived, and whether the last one has been sent;
    // both change only under this engine's lock.
    protected var pendingSizes = 0
    protected var allSent = false

    /**
     * Marks the last size query as sent; true when no size callback is still due.
     */
    protected fun lastQuerySent(): Boolean = synchronized(this) {
        allSent = true
        pendingSizes == 0
    }


    open fun startScan(listener: ScanListener) {
        // init() runs before the new listener is assigned, so overrides see the previous listener,
        // which is null on the first scan.
        init()
        this.listener = listener
    }

    /**
     * 初始化操作,用于子类复写
     */
    protected open fun init() {
    }

    /**
     * 停止扫描
     */
    open fun stop() {
        // Only sets the flag. Nothing here clears it or hasCompleted.
        stop.compareAndSet(false, true)
    }

    /**
     * 清理
     */
    abstract fun startClean(list: ArrayList<ScanItem>, completed: (() -> Unit)? = null)

    /**
     * 扫描任务数
     */
    open fun getScanCount(): Int = 1
}
