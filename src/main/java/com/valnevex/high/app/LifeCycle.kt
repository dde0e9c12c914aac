/*
 * Counts started activities to tell when the app as a whole moves between foreground and
 * background, and reports each switch to one listener. track registers these callbacks on the
 * Application and stores the listener. onActivityStarted fires the foreground callback when the
 * count goes from 0 to 1, and onActivityStopped fires the background callback when it drops back
 * to 0. The other callbacks only log.
 */
package com.valnevex.high.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

/**
 *App's LifeCycle , to list real-time background status
 */
class LifeCycle : Application.ActivityLifecycleCallbacks {

    private val TAG = "LifeTag"
    /**
     * Despite the name, this counts activities that are started and not yet stopped. For example,
     * A starts (1), B starts (2), A stops (1): no event fires.
     */
    private var resumeActivityCount: Int = 0

    private val STATE_BACKGROUND = 1
    private val STATE_FOREGROUND = 0
    /**
     * Starts as STATE_FOREGROUND, before any activity has started.
     */
    private var currentState: Int = STATE_FOREGROUND  //状态标记

    /**
     * Holds a single listener; calling track again replaces it.
     */
    private var appStateChangeListener: AppStateChangeListener? = null

    fun track(application: Application, appStateChangeListener: AppStateChangeListener) {
        application.registerActivityLifecycleCallbacks(this)
        this.appStateChangeListener = appStateChangeListener
    }

    interface AppStateChangeListener {
        fun appTurnIntoForeground(activity: Activity)

        fun appTurnIntoBackGround(activity: Activity)

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreated " + activity.javaClass.simpleName)

    }

    override fun onActivityStarted(activity: Activity) {
        Log.i(TAG, "onStarted " + activity.javaClass.simpleName)
        // Checked before the increment, so it fires only on the 0 to 1 step, including the very
        // first activity, even though currentState already starts at STATE_FOREGROUND.
        if (resumeActivityCount == 0) {
            currentState = STATE_FOREGROUND
            appStateChangeListener?.appTurnIntoForeground(activity)
        }
        resumeActivityCount++

    }

    override fun onActivityResumed(activity: Activity) {
        Log.i(TAG, "onResumed " + activity.javaClass.simpleName)
    }

    override fun onActivityPaused(activity: Activity) {
        Log.i(TAG, "onPaused " + activity.javaClass.simpleName)
    }

    override fun onActivityStopped(activity: Activity) {
        Log.i(TAG, "Stopped " + activity.javaClass.simpleName)
        //计数器 -1（每次界面消亡都会走该方法回调，所以这里就有了下面的控制）
        resumeActivityCount -= 1
        // Checked after the decrement; 0 means no activity is still started, and the next start
        // reports foreground again.
        if (resumeActivityCount == 0) {
            currentState = STATE_BACKGROUND
            //后台
            appStateChangeListener?.appTurnIntoBackGround(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.i(TAG, "onSaveState " + activity.javaClass.simpleName)
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.i(TAG, "onDestroyed " + activity.javaClass.simpleName)
    }


}
