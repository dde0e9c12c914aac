/*
 * Robolectric tests for the settings, about, feedback, web and debug-info screens. Each test
 * builds a fully set up activity with open and drives it with click. The result is read from
 * started intents, the latest toast, view text, visibility or text color. The feedback tests move
 * between the screen's type chooser and its form. They return picked images through receiveResult,
 * using content URIs that the shadow content resolver serves. The debug screen test reopens the
 * activity to show that the pure-mode setting survives a new instance.
 */
package com.valnevex.high.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valnevex.high.R
import com.valnevex.high.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * A null intent gives the activity no extras, which the web page test relies on.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * performClick returns true only when a click listener ran, so an id without a listener fails
     * here.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.visibility(id: Int) = findViewById<View>(id).visibility

    @Test
    fun settingItemsOpenAboutAndFeedbackAndReportLatestVersion() {
        val activity = open(SettingActivity::class.java)
        activity.click(R.id.item_about_us)
        // nextStartedActivity removes the intent it returns, so the next check sees only the
        // feedback launch.
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        activity.click(R.id.item_feed_back)
        assertEquals(FeedBackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        activity.click(R.id.item_check_update)
        // Checking for updates only shows a toast; nothing is started.
        assertEquals(app.getString(R.string.latest_version_hint), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutShowsVersionAndOpensPrivacyPage() {
        val activity = open(AboutActivity::class.java)
        assertEquals("v1.0.0", activity.text(R.id.tv_version_name))
        activity.click(R.id.tv_privacy)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SimpleWebActivity::class.java.name, intent.component?.className)
        // Only the file name at the end of the url is checked, not the host.
        assertTrue(intent.getStringExtra("url")!!.endsWith("privacy_policy.html"))
        assertEquals(app.getString(R.string.privacy_policy), intent.getStringExtra("title"))
    }

    @Test
    fun feedbackSubmitChecksTrimmedLength() {
        val activity = open(FeedBackActivity::class.java)
        // Choosing a feedback type opens the form, with the type's name as the page title.
        activity.click(R.id.item_function)
        assertEquals(app.getString(R.string.function_feedback), activity.text(R.id.page_title))
        val edit = activity.findViewById<EditText>(R.id.edit_feedback)
        // Input is trimmed before its length is checked. Whitespace only is empty, and 201
        // characters is too long. "too short" is 9 characters and fails, while "ten chars!" is 10
        // characters and passes, so the accepted length is 10 to 200.
        for ((input, hint) in listOf(
            "   " to R.string.empty_feedback_hint,
            "x".repeat(201) to R.string.input_content_too_long,
            "  too short " to R.string.input_content_too_short,
            " ten chars! " to R.string.feedback_success_hint,
        )) {
            edit.setText(input)
            activity.click(R.id.btn_submit)
            assertEquals(app.getString(hint), ShadowToast.getTextOfLatestToast())
        }
        // The raw text has 12 characters but the counter reads 10, the trimmed length, out of 200.
        assertEquals("10/200", activity.text(R.id.tv_edit_length))
    }

    @Test
    fun deletingFirstPictureMovesSecondIntoSlotOne() {
        val activity = open(FeedBackActivity::class.java)
        activity.click(R.id.item_other)
        val shadow = shadowOf(activity)
        // Writes a square PNG of the given side length and serves it at its own URI. The later
        // width checks use the side length to tell which picture sits in a slot.
        fun picked(size: Int): Intent {
            val png = ByteArrayOutputStream().also { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            val uri = Uri.parse("content://pics/$size")
            shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png.toByteArray()) }
            return Intent().setData(uri)
        }
        activity.click(R.id.btn_select_pic)
        val request = shadow.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        assertEquals("image/*", request.type)
        // The first picture is 2 pixels wide.
        shadow.receiveResult(request, Activity.RESULT_OK, picked(2))
        activity.click(R.id.btn_select_pic)
        // A click straight after a result starts no new request.
        assertNull(shadow.nextStartedActivityForResult)
        var again: Intent? = null
        // The click is retried until a request is started again.
        idleUntil { activity.click(R.id.btn_select_pic); again = shadow.nextStartedActivityForResult?.intent; again != null }
        // The second picture is 5 pixels wide, so after the delete it can be told apart from the
        // first.
        shadow.receiveResult(again!!, Activity.RESULT_OK, picked(5))
        assertEquals(View.VISIBLE, activity.visibility(R.id.layout_img_2))
        // Deleting slot one hides slot two and moves the 5-pixel picture into slot one, as the
        // width check shows.
        activity.click(R.id.btn_delete_pic_1)
        assertEquals(View.GONE, activity.visibility(R.id.layout_img_2))
        fun width(id: Int) = (activity.findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap.width
        assertEquals(5, width(R.id.img_content_1))
        // Tapping a slot shows that same picture in the large view, and tapping the large view
        // hides it.
        activity.click(R.id.img_content_1)
        assertEquals(View.VISIBLE, activity.visibility(R.id.view_big_img))
        assertEquals(5, width(R.id.img_big))
        activity.click(R.id.view_big_img)
        assertEquals(View.GONE, activity.visibility(R.id.view_big_img))
    }

    @Test
    fun backFromFormReturnsToChooserThenCloses() {
        val activity = open(FeedBackActivity::class.java)
        activity.click(R.id.item_advice)
        // From the form, back returns to the chooser and its title without finishing; a second
        // back finishes.
        activity.click(R.id.btn_back)
        assertEquals(View.VISIBLE, activity.visibility(R.id.view_type_choose))
        assertEquals(View.GONE, activity.visibility(R.id.view_feedback))
        assertEquals(app.getString(R.string.opinion_feedback), activity.text(R.id.page_title))
        assertFalse(activity.isFinishing)
        activity.click(R.id.btn_back)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webPageClosesWithoutUrlAndLoadsUrlUnderTitle() {
        // Without a "url" extra the page finishes at once.
        assertTrue(open(SimpleWebActivity::class.java).isFinishing)
        val intent = Intent(app, SimpleWebActivity::class.java).putExtra("url", "https://docs.example/a.html").putExtra("title", "T")
        val activity = open(SimpleWebActivity::class.java, intent)
        // The WebView is added in code as the first child of the container, not declared in the
        // layout.
        val web = activity.findViewById<FrameLayout>(R.id.container).getChildAt(0) as WebView
        assertEquals("https://docs.example/a.html", shadowOf(web).lastLoadedUrl)
        assertEquals("T", activity.text(R.id.tv_title))
    }

    @Test
    fun debugInfoShowsChannelAndVersionAndKeepsPureMode() {
        val activity = open(LogActivity::class.java)
        assertEquals("渠道号：official", activity.text(R.id.tv_channel))
        assertEquals("APP版本：1.0.0", activity.text(R.id.tv_app_version))
        // Grey means pure mode is off and black means it is on; each click toggles it.
        val grey = app.getColor(R.color.color_999999)
        val black = app.getColor(R.color.black)
        assertEquals(grey, activity.findViewById<TextView>(R.id.tv_pure).currentTextColor)
        activity.click(R.id.tv_pure)
        assertEquals(black, activity.findViewById<TextView>(R.id.tv_pure).currentTextColor)
        // A new instance shows the state set by the click on the previous one.
        val reopened = open(LogActivity::class.java)
        assertEquals(black, reopened.findViewById<TextView>(R.id.tv_pure).currentTextColor)
        reopened.click(R.id.tv_pure)
        assertEquals(grey, open(LogActivity::class.java).findViewById<TextView>(R.id.tv_pure).currentTextColor)
    }
}
