/*
 * Checks the usage-stats app op for this app's own uid and package. checkOpNoThrow returns a mode
 * instead of throwing, and every mode except MODE_ALLOWED, MODE_DEFAULT included, counts as not
 * granted.
 */
package com.valnevex.high.utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Process

object PermissionHelper {

    /**
     * True when the app holds the usage-stats app op.
     */
    fun checkUsageAccess(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        return mode == AppOpsManager.MODE_ALLOWED
    }
}
