/*
 * Robolectric tests of the splash screen. They cover the first-run privacy dialog and its two
 * links, what happens after agreeing (a permission request, a progress bar, then MainActivity),
 * the stay-or-quit choice after disagreeing, and a later start that skips the dialog. Timing
 * depends on runFrames moving the clock in 16 ms steps, so waits are counted in clock time.
 */
package com.valnevex.high.main

import android.Manifest
import android.content.pm.PackageManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.valnevex.high.R
import com.valnevex.high.runFrames
import com.valnevex.high.setting.SimpleWebActivity
import com.valnevex.high.storage.AppStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * This is the order the splash requests them in, and the request is compared as a list.
     */
    private val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    // Frame by frame, as a device draws them.

    @Test
    fun firstStartShowsPrivacyDialog() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dialog_privacy_explanation).visibility)
        assertEquals("欢迎使用轻快清理", activity.findViewById<TextView>(R.id.tv_welcome).text.toString())
        val hint = activity.findViewById<TextView>(R.id.tv_privacy_hint).text as Spanned
        // Sorting by start position pairs each span with its expected title in text order.
        val spans = hint.getSpans(0, hint.length, ClickableSpan::class.java).sortedBy { hint.getSpanStart(it) }
        assertEquals(2, spans.size)
        for ((span, title) in spans.zip(listOf("用户协议", "隐私政策"))) {
            assertEquals(title, hint.subSequence(hint.getSpanStart(span), hint.getSpanEnd(span)).toString())
            // Each link must open SimpleWebActivity with the link's text as title and an https
            // url.
            span.onClick(activity.findViewById(R.id.tv_privacy_hint))
            val web = shadowOf(activity).nextStartedActivity
            assertEquals(SimpleWebActivity::class.java.name, web.component!!.className)
            assertEquals(title, web.getStringExtra("title"))
            assertTrue(web.getStringExtra("url")!!.startsWith("https://"))
        }
    }

    @Test
    fun agreeAsksPermissionsLoadsThenOpensMainAndIsRemembered() {
        ShadowChoreographer.setPaused(true) // frames follow the clock, so the 2 s bar takes 2 s
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<View>(R.id.btn_agree).performClick()
        // Agreement is stored at once, before any permission result arrives.
        assertTrue(AppStorage.isAcceptPrivacyProtocolAndTerms)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.dialog_privacy_explanation).visibility)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(perms.toList(), request.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        // Robolectric gives no answer by itself, so the test grants the permissions and delivers
        // the result directly.
        activity.onRequestPermissionsResult(request.requestCode, perms, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_ad_progress).visibility)
        // The first started activity is the system's own permission request; reading it clears the
        // queue for the checks that follow.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        // 1000 / 16 gives 62 frames, 992 ms, which is short of the 2 s bar, so nothing may start
        // yet.
        runFrames(1000, 16)
        assertNull(shadowOf(activity).nextStartedActivity)
        // A step that comes due while the splash is stopped waits for its return.
        controller.pause().stop()
        // 1500 / 16 gives 93 frames, 1488 ms, which brings the total to about 2480 ms, past the
        // bar; but the splash is stopped, so nothing may start.
        runFrames(1500, 16)
        assertNull(shadowOf(activity).nextStartedActivity)
        controller.restart().start().resume()
        // Resuming runs the waiting step, so MainActivity starts and the splash finishes.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)

        // A later start, permissions held, skips the dialog and the request.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The stored agreement from earlier in this test hides the dialog.
        assertEquals(View.GONE, again.findViewById<View>(R.id.dialog_privacy_explanation).visibility)
        // The permissions granted above are still held, so no request is made.
        assertNull(shadowOf(again).lastRequestedPermission)
        // 2200 / 16 gives 137 frames, 2192 ms, which is enough to get past the 2 s bar.
        runFrames(2200, 16)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun disagreeOffersStayOrQuit() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val privacy = activity.findViewById<View>(R.id.content_privacy)
        val stay = activity.findViewById<View>(R.id.content_privacy_stay)
        activity.findViewById<View>(R.id.btn_disagree).performClick()
        // Disagreeing swaps the privacy content for the stay panel, and staying swaps it back.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(privacy.visibility, stay.visibility))
        activity.findViewById<View>(R.id.btn_stay).performClick()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(privacy.visibility, stay.visibility))
        activity.findViewById<View>(R.id.btn_disagree).performClick()
        activity.findViewById<View>(R.id.btn_quit).performClick()
        assertTrue(activity.isFinishing)
        // 2100 / 16 gives 131 frames, 2096 ms, past the 2 s mark; even so, quitting must leave
        // nothing started and the agreement unset.
        runFrames(2100, 16)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(!AppStorage.isAcceptPrivacyProtocolAndTerms)
    }
}
