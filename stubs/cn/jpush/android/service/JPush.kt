// Stands in for the JPush SDK's components; the push service is not rebuilt. The wake type comes from int extra "wake_type".
package cn.jpush.android.service

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.IBinder

open class DActivity : Activity()

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}

open class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }
}

open class WakedResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        onWake(intent.getIntExtra("wake_type", 0))
    }

    open fun onWake(wakeType: Int) {
    }
}
