/*
 * Hooks for a file walk: filterFile for each entry, initResult to report, release to clear.
 */
package com.valnevex.high.sweep.callback

import com.valnevex.high.sweep.model.ScanItem
import java.io.File

interface FileScanCallback {
    fun filterFile(file: File, isFile: Boolean)
    fun isFilter(file: File, isFile: Boolean): Boolean
    fun onError()
    fun createItem(file: File): ScanItem?
    fun initResult()
    fun release()

}
