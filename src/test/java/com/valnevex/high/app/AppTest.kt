/*
 * Robolectric tests of the application class. They cover the daily reset of per-day flags, which
 * depends on the stored last start date, and the LifeCycle tracker, which should report foreground
 * and background only when the app crosses between them.
 */
package com.valnevex.high.app

import android.app.Activity
import com.valnevex.high.jothuheim.JiggerActivity
import com.valnevex.high.niflheim.ApocActivity
import com.valnevex.high.storage.AppStorage
import com.valnevex.high.storage.DayResetStorage
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication() as HighApp

    @Test
    fun firstStartOfADayClearsTheDayFlagsAndALaterStartKeepsThem() {
        // Robolectric has already run onCreate once before the test, so the stored date is
        // today's.
        assertEquals(LocalDate.now().toString(), AppStorage.lastStartDate)
        DayResetStorage.saveFuncUsed("speed", true)
        app.onCreate() // a second start the same day
        assertTrue(DayResetStorage.getFuncIsUsed("speed"))

        // A stored date of yesterday makes the next onCreate count as the first start of a new
        // day.
        AppStorage.lastStartDate = LocalDate.now().minusDays(1).toString()
        app.onCreate() // the first start of a new day
        assertFalse(DayResetStorage.getFuncIsUsed("speed"))
        assertEquals(LocalDate.now().toString(), AppStorage.lastStartDate)
    }

    @Test
    fun trackerHearsForegroundAndBackgroundOnlyAtTheEdges() {
        val heard = mutableListOf<String>()
        LifeCycle().track(app, object : LifeCycle.AppStateChangeListener {
            override fun appTurnIntoForeground(activity: Activity) { heard += "fg " + activity.javaClass.simpleName }
            override fun appTurnIntoBackGround(activity: Activity) { heard += "bg " + activity.javaClass.simpleName }
        })
        val first = Robolectric.buildActivity(JiggerActivity::class.java).setup()
        assertEquals(listOf("fg JiggerActivity"), heard)
        // Moving to a second activity: it starts before the first one stops.
        first.pause()
        val second = Robolectric.buildActivity(ApocActivity::class.java).setup()
        // The test expects no background event here, because the second activity started before
        // the first one stopped.
        first.stop()
        assertEquals(listOf("fg JiggerActivity"), heard)
        // Stopping the last started activity is the edge that reports background, and the event
        // names that activity.
        second.pause().stop()
        assertEquals(listOf("fg JiggerActivity", "bg ApocActivity"), heard)
    }
}
