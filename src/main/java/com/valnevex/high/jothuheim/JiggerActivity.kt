/*
 * Forwards each lifecycle callback it overrides to the base LifecycleActivity. Each override runs
 * the superclass version first and then calls onLifecycleChanged, so the base class has already
 * handled the event when the report is made.
 */
package com.valnevex.high.jothuheim

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle

import ext.lib.core.ui.base.LifecycleActivity

class JiggerActivity : LifecycleActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tag is the plain class name "JiggerActivity". It is set before the first
        // onLifecycleChanged call, so even the creation report runs with the tag in place.
        setPageTag(JiggerActivity::class.java.simpleName)
        onLifecycleChanged()
    }

    public override fun onStart() {
        super.onStart()
        onLifecycleChanged()
    }

    public override fun onResume() {
        super.onResume()
        onLifecycleChanged()
    }

    public override fun onStop() {
        super.onStop()
        onLifecycleChanged()
    }

    /**
     * The platform calls this before onStart when a stopped activity comes back, so a return from
     * the background gives a restart report and then a start report.
     */
    public override fun onRestart() {
        super.onRestart()
        onLifecycleChanged()
    }

    public override fun onPause() {
        super.onPause()
        onLifecycleChanged()
    }

    public override fun onDestroy() {
        super.onDestroy()
        onLifecycleChanged()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        onLifecycleChanged()
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        onLifecycleChanged()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLifecycleChanged()
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        onLifecycleChanged()
    }
}
