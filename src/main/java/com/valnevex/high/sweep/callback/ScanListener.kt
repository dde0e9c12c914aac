/*
 * Receives scan events for each category: start, sizes as items are found, paths, progress, and
 * finally the item list with its total.
 */
package com.valnevex.high.sweep.callback

import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.model.ScanItem

interface ScanListener {
    fun scanCompleted(category: ScanCategory, list: ArrayList<ScanItem>, totalSize: Long)
    fun scanSize(category: ScanCategory, size: Long)
    fun scanPath(path: String)
    fun scanProgress(progress: Float)
    fun scanStart(category: ScanCategory)
}
