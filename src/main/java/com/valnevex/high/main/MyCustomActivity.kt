/*
 * Subclasses the push library's DActivity and only forwards onCreate and onNewIntent, adding no
 * behaviour of its own.
 */
package com.valnevex.high.main

import android.content.Intent
import android.os.Bundle

import cn.jpush.android.service.DActivity

class MyCustomActivity : DActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

    }
}
