/*
 * Receives scan updates across categories: progress, running size and completion for each
 * category, the overall total, the current path, and a final map from each category to its items.
 */
package com.valnevex.high.sweep.callback

import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.model.ScanItem

interface ScanObserverCallback {
    fun onScanProgress(progress: Float)
    fun onScanCategorySize(category: ScanCategory, size: Long)
    fun onScanCategoryCompleted(category: ScanCategory, size: Long)
    fun onScanCompleted(resultMap: HashMap<ScanCategory, ArrayList<ScanItem>>)
    fun onScanTotalSize(size: Long)
    fun onScanPath(path: String)
}
