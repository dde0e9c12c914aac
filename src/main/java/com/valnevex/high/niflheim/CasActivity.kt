/*
 * Relays every overridden lifecycle and callback method to BaseLifecycleActivity, calling super
 * before onLifecycleChanged in each, so the hook always runs after the framework's own handling.
 * No fields or state are kept here.
 */
package com.valnevex.high.niflheim

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle

import core.shared.base.ui.activity.BaseLifecycleActivity

class CasActivity : BaseLifecycleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets "CasActivity" as the page name before onLifecycleChanged is first called from this
        // instance.
        super.setPageName(CasActivity::class.java.simpleName)
        onLifecycleChanged()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        onLifecycleChanged()
    }

    override fun onStart() {
        super.onStart()
        onLifecycleChanged()
    }

    override fun onRestart() {
        super.onRestart()
        onLifecycleChanged()
    }

    /**
     * Framework calls this two-argument overload only for activities that persist across reboots;
     * the one-argument save path stays inherited and sends no notification.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        onLifecycleChanged()
    }

    override fun onResume() {
        super.onResume()
        onLifecycleChanged()
    }

    override fun onPause() {
        super.onPause()
        onLifecycleChanged()
    }

    override fun onStop() {
        super.onStop()
        onLifecycleChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        onLifecycleChanged()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        onLifecycleChanged()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLifecycleChanged()
    }
}
