/*
 * Base for category scanners. filterFile asks the subclass's isFilter, builds the item with
 * createItem, stores it, adds its size to totalSize and reports that size to the listener at once.
 * onError falls through to initResult, so the listener still gets a completion.
 */
package com.valnevex.high.sweep.callback

import android.content.Context
import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.model.ScanItem
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

abstract class FileScanCallbackImpl(
    context: Context,
    category: ScanCategory,
    listener: ScanListener,
) : FileScanCallback {

    protected var context = context
    protected var category = category
    protected var listener = listener
    protected var resultList = ArrayList<ScanItem>()
    protected var totalSize: Long = 0
    /**
     * Subclasses flip this in initResult so scanCompleted fires at most once; release does not
     * reset it.
     */
    protected val hasCompleted = AtomicBoolean(false)

    override fun filterFile(file: File, isFile: Boolean) {
        if (isFilter(file, isFile)) {
            createItem(file)?.let {
                resultList.add(it)
                totalSize += it.size
                listener.scanSize(category, it.size)
            }
        }
    }

    override fun onError() {
        initResult()
    }

    override fun release() {
        resultList.clear()
        totalSize = 0
    }
}
