package com.valnevex.high.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {

    /**
     * True when the active network is Wi-Fi and connected.
     */
    fun isWifiConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo ?: return false
        return info.type == ConnectivityManager.TYPE_WIFI && info.isConnected
    }
}
