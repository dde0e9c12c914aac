/*
 * Sets up a FileScanHelper with the observers a given scan needs, then hands scanning, stopping
 * and cleaning to it. The full scan pairs the APK and junk-file observers; the large-file and
 * APK-only scans use one observer each. Every start call replaces the helper, so stop, startClean
 * and getScanCount act on the most recently started scan.
 */
package com.valnevex.high.sweep.servant

import android.content.Context
import com.valnevex.high.sweep.callback.ApkScanObserver
import com.valnevex.high.sweep.callback.JunkFileScanObserver
import com.valnevex.high.sweep.callback.LargeFileScanObserver
import com.valnevex.high.sweep.callback.ScanListener
import com.valnevex.high.sweep.help.FileScanHelper
import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.model.ScanItem
import java.util.ArrayList

class SdcardScanEngine(private val context: Context) : BaseScanEngine(ScanCategory.CATEGORY_OTHER) {
    private var helper: FileScanHelper? = null

    override fun startScan(listener: ScanListener) {
        helper = FileScanHelper(context, 5)
        helper!!.addObserver(ApkScanObserver(context, listener))
        helper!!.addObserver(JunkFileScanObserver(context, listener))
        helper!!.startScan(listener)
    }

    override fun stop() {
        // The base stop runs before the helper is stopped; helper is null if no scan has started.
        super.stop()
        helper?.stop()
    }

    fun startScanLargeFile(listener: ScanListener) {
        helper = FileScanHelper(context, 3)
        helper!!.addObserver(LargeFileScanObserver(context, listener))
        helper!!.startScan(listener)
    }

    fun startScanApk(listener: ScanListener) {
        helper = FileScanHelper(context, 3)
        helper!!.addObserver(ApkScanObserver(context, listener))
        helper!!.startScan(listener)
    }

    override fun startClean(list: ArrayList<ScanItem>, completed: (() -> Unit)?) {
        helper?.startClean(list, completed)
    }

    override fun getScanCount(): Int {
        // Before any scan has started, helper is null and the count falls back to 1.
        return helper?.getObserversCount() ?: 1
    }
}
