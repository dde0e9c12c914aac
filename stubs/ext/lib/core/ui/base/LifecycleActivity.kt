// Stands in for the maker's base activities: onLifecycleChanged logs "<page tag> <state>" under the class's tag.
package ext.lib.core.ui.base

import android.app.Activity
import android.os.Bundle
import android.util.Log

open class LifecycleActivity(private val logTag: String = "LifecycleActivity") : Activity() {
    var page: String? = null
        private set
    var state = "INITIALIZED"
        private set

    fun setPageTag(tag: String) {
        page = tag
    }

    fun onLifecycleChanged() {
        Log.i(logTag, "$page $state")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        state = "CREATED"
    }

    override fun onStart() {
        super.onStart()
        state = "STARTED"
    }

    override fun onRestart() {
        super.onRestart()
        state = "RESTARTED"
    }

    override fun onResume() {
        super.onResume()
        state = "RESUMED"
    }

    override fun onPause() {
        super.onPause()
        state = "PAUSED"
    }

    override fun onStop() {
        super.onStop()
        state = "STOPPED"
    }

    override fun onDestroy() {
        super.onDestroy()
        state = "DESTROYED"
    }
}

open class TrackedActivity : LifecycleActivity("TrackedActivity")
