/*
 * Home screen activity that shows its layout, starts the notification foreground service and then
 * opens a function screen picked by the launching intent. The same routing runs from onNewIntent,
 * so an instance that is already running also reacts to a new request.
 */
package com.valnevex.high.main

import android.content.Intent
import android.os.Bundle

import com.valnevex.base.activity.BaseActivity
import com.valnevex.high.R
import com.valnevex.high.main.function.PhoneIcerActivity
import com.valnevex.high.main.function.PhoneSpeedActivity
import com.valnevex.high.main.service.NotificationForegroundService

/**
 * Home screen holding MasterFragment. The notification's buttons reach it with a page_name extra,
 * which opens that function's screen.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // This runs on each creation; startService on a service that is already running only
        // delivers another start command.
        startService(Intent(this, NotificationForegroundService::class.java))
        openPage(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent is passed on directly, because getIntent still returns the one that
        // created the activity.
        openPage(intent)
    }

    private fun openPage(intent: Intent?) {
        // A null intent, a missing extra or any other value matches no branch, so nothing is
        // started.
        when (intent?.getStringExtra("page_name")) {
            "speed" -> startActivity(Intent(this, PhoneSpeedActivity::class.java))
            "cool" -> startActivity(Intent(this, PhoneIcerActivity::class.java))
        }
    }
}
