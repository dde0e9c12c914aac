package com.valnevex.high.utils

import android.app.Activity

object StatusBarUtil {

    /**
     * Colours the window's status bar when open is true.
     */
    fun changeStatusBarBg(activity: Activity, color: Int, open: Boolean) {
        if (open) {
            activity.window.statusBarColor = color
        }
    }
}
