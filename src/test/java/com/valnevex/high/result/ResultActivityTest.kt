/*
 * Robolectric tests for the result screen and the function screens that lead to it. The play
 * helper creates a function screen, checks that back is ignored while it plays, then starts it and
 * measures how long it runs until it finishes, keeping the intent it launched. The open helper
 * feeds that intent, or one built by result, into a fully set up ResultActivity. Tests then
 * compare header texts for each type and value, the used marks written to DayResetStorage, and the
 * guide card. These marks persist between opens in a test, so the order of opens changes what
 * later screens show.
 */
package com.valnevex.high.result

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valnevex.high.R
import com.valnevex.high.constant.PageConstant
import com.valnevex.high.main.function.PhoneCovinActivity
import com.valnevex.high.main.function.PhoneSpeedActivity
import com.valnevex.high.storage.DayResetStorage
import com.valnevex.high.svideo.ui.VideoCleanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {
    /**
     * Used both to build intents and to resolve the expected string resources.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads each id as a TextView, in the order given, so the returned list lines up with the
     * expected list.
     */
    private fun texts(screen: Activity, vararg ids: Int) = ids.map { screen.findViewById<TextView>(it).text.toString() }

    /**
     * setup() runs create, start, resume and visible, so the header is filled before any text is
     * read.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()

    /**
     * Carries only "type"; a test adds "value" when it needs it, so a missing value takes the
     * screen's other path.
     */
    private fun result(type: String) = Intent(app, ResultActivity::class.java).putExtra("type", type)

    /** Opens a function screen, presses back while it plays, and returns its texts, how long it played and what it opened. */
    private fun play(type: Class<out Activity>): Triple<List<String>, Long, Intent> {
        // Only create() runs here, so back can be pressed before the animation has started.
        val controller = Robolectric.buildActivity(type).create()
        val screen = controller.get()
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        // Taken just before start and resume, so the gap covers only the play, which the tests
        // expect to last 5000 ms within 100 ms.
        val start = SystemClock.uptimeMillis()
        controller.start().resume().visible()
        assertTrue(screen.isFinishing)
        // nextStartedActivity removes the intent it returns, so each play sees only what its own
        // screen launched.
        return Triple(texts(screen, R.id.tv_function, R.id.tv_function_describe), SystemClock.uptimeMillis() - start,
            shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun speedShowsOptimizedFirstAndOptimalWithinFifteenMinutes() {
        val (shown, played, first) = play(PhoneSpeedActivity::class.java)
        assertEquals(listOf(app.getString(R.string.function_phone_speed), app.getString(R.string.function_phone_speed_describe)), shown)
        assertEquals(5000f, played.toFloat(), 100f)
        // The first run sends type "boost" with no "value" extra at all.
        assertEquals(listOf(ResultActivity::class.java.name, "boost", false),
            listOf(first.component!!.className, first.getStringExtra("type"), first.hasExtra("value")))
        assertEquals(listOf("手机加速", "内存已优化"), texts(open(first), R.id.tv_title, R.id.tv_result_title))
        // Run again in the same test, after the first result screen has marked boost as used, the
        // screen sends a value of 0 and the result shows the other title.
        val again = play(PhoneSpeedActivity::class.java).third
        // The default of -1 tells a missing extra apart from a real 0.
        assertEquals(0L, again.getLongExtra("value", -1))
        assertEquals(listOf("手机加速", "手机速度已达最优"), texts(open(again), R.id.tv_title, R.id.tv_result_title))
    }

    @Test
    fun virusAnimationOpensVirusResult() {
        val (shown, played, next) = play(PhoneCovinActivity::class.java)
        assertEquals(app.getString(R.string.function_virus), shown[0])
        assertEquals(5000f, played.toFloat(), 100f)
        // Unlike the first speed run, the virus screen sends a value extra, expected to be 0.
        assertEquals(listOf("virus", 0L), listOf(next.getStringExtra("type"), next.getLongExtra("value", -1)))
        assertEquals(listOf("病毒查杀", "手机保护中"), texts(open(next), R.id.tv_title, R.id.tv_result_title))
    }

    @Test
    fun headerFollowsTypeAndValueAndMarksTheTypeUsed() {
        // Type "clean" with a value of 0 selects the texts for a phone that is already clean.
        assertEquals(listOf("垃圾清理", "手机很干净", "快去体验更多功能"),
            texts(open(result("clean").putExtra("value", 0L)), R.id.tv_title, R.id.tv_result_title, R.id.tv_result_desc))
        // Taken before the open, so the stored use time must fall between this and the time read
        // afterwards.
        val before = System.currentTimeMillis()
        val cool = texts(open(result("cool")), R.id.tv_title, R.id.tv_result_title, R.id.tv_result_desc)
        assertEquals(listOf("手机降温", "降温已完成"), cool.take(2))
        // The description carries a count from 5 to 19; for example 12 matches the 1[0-9] branch
        // and 4 or 20 would fail.
        assertTrue(cool[2], cool[2].matches(Regex("已优化([5-9]|1[0-9])个发热问题")))
        assertTrue(DayResetStorage.getFuncIsUsed("cool"))
        assertTrue(DayResetStorage.getFuncUsedTime("cool") in before..System.currentTimeMillis())
    }

    @Test
    fun guideOffersFirstUnusedFunctionAndHidesWhenAllUsed() {
        // With boost marked used here and clean marked by the open below, the guide is expected to
        // offer video cleaning.
        DayResetStorage.saveFuncUsed("boost", true)
        val screen = open(result("clean"))
        assertEquals(listOf("视频专清", "查看清理短视频占用内存"), texts(screen, R.id.tv_result_item_title, R.id.tv_result_item_desc))
        // createdFromResId shows which drawable resource the icon was loaded from.
        assertEquals(R.mipmap.ic_results_video,
            shadowOf(screen.findViewById<ImageView>(R.id.iv_result_item_icon).drawable).createdFromResId)
        // A guide click starts VideoCleanActivity and also finishes the result screen.
        screen.findViewById<View>(R.id.csl_guide).performClick()
        assertEquals(VideoCleanActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)

        // Once every guide function is marked used, the card is hidden.
        PageConstant.FUNC_GUIDE_ACTIVITY.forEach { DayResetStorage.saveFuncUsed(it, true) }
        // Each closer gets a fresh screen, because the first click finishes the one it is on.
        for (closer in listOf(R.id.iv_back, R.id.tv_title)) {
            val allUsed = open(result("virus"))
            assertEquals(View.GONE, allUsed.findViewById<View>(R.id.csl_guide).visibility)
            allUsed.findViewById<View>(closer).performClick()
            assertTrue(allUsed.isFinishing)
        }
    }
}
