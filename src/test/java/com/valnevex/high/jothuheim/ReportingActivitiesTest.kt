/*
 * Checks that three activities, each built on a different base class, log every lifecycle step in
 * order as the activity name followed by the step, under a tag named after the base class.
 */
package com.valnevex.high.jothuheim

import android.app.Activity
import com.valnevex.high.niflheim.ApocActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ReportingActivitiesTest {

    @Test
    fun eachBaseReportsEveryStepUnderThePageName() {
        val steps = listOf("CREATED", "STARTED", "RESUMED", "PAUSED", "STOPPED", "DESTROYED")
        val bases = mapOf(JiggerActivity::class.java to "LifecycleActivity", JonesActivity::class.java to "TrackedActivity",
            ApocActivity::class.java to "BaseLifecycleActivity")
        for ((type, tag) in bases) {
            // Clearing the log for each activity keeps the previous activity's entries out of the
            // comparison.
            ShadowLog.clear()
            Robolectric.buildActivity(type as Class<out Activity>).create().start().resume().pause().stop().destroy()
            assertEquals(steps.map { type.simpleName + " " + it }, ShadowLog.getLogsForTag(tag).map { it.msg })
        }
    }
}
