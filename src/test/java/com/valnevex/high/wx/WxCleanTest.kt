/*
 * Robolectric tests of the cleaning screen. Zero-filled files are placed under external storage in
 * folders taken from WxHelper's own path list, and the screen is opened by clicking MainActivity's
 * view_wechat. The tests then check sizes, selection, clickability, which files cleaning deletes,
 * and what the result screen shows; one test runs WxHelper's scan on its own and watches its log.
 */
package com.valnevex.high.wx

import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valnevex.high.R
import com.valnevex.high.idleUntil
import com.valnevex.high.main.MainActivity
import com.valnevex.high.result.ResultActivity
import com.valnevex.high.runFrames
import com.valnevex.high.wx.base.PathListBean
import com.valnevex.high.wx.base.WxHelper
import com.valnevex.high.wx.ui.WxCleanActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WxCleanTest {


    /** The path list as WxHelper decodes it; its paths are only used to place files. */
    private val paths = WxHelper::class.java.getDeclaredMethod("getPathList")
        .apply { isAccessible = true }.invoke(WxHelper(null)) as PathListBean

    /**
     * mkdirs makes the whole path a folder, then one f.dat holding that many zero bytes is written
     * inside it and returned.
     */
    private fun file(path: String, bytes: Int) = File(Environment.getExternalStorageDirectory(), path).run {
        mkdirs()
        File(this, "f.dat").apply { writeBytes(ByteArray(bytes)) }
    }

    /**
     * Takes the first junk path without "xxxxxx", so no folder name has to be filled in.
     */
    private fun junkFile(bytes: Int) = file(paths.wx_junk!!.first { !it.contains("xxxxxx") }, bytes)

    /** A file in a moments folder under a 32-character user folder. */
    private fun momentsFile(bytes: Int) = file(paths.friend_cache!!.first { it.contains("xxxxxx") }.replace("xxxxxx", "0123456789abcdef0123456789abcdef"), bytes)

    private fun launch(): WxCleanActivity {
        ShadowChoreographer.setPaused(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.view_wechat).performClick()
        // Building from the intent that MainActivity started gives WxCleanActivity the same extras
        // a real click would.
        val a = Robolectric.buildActivity(WxCleanActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Each check runs frames, so the scan animation advances until the label is no longer
        // "扫描中".
        idleUntil { runFrames(100); a.text(R.id.tv_clean_wx) != "扫描中" }
        return a
    }

    private fun WxCleanActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun WxCleanActivity.checkIcon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun cleanFromHomeDeletesOnlySelectedCategories() {
        val junk = junkFile(1000)
        val moments = momentsFile(3000)
        val a = launch()
        // 1000 bytes is below 1024, so it shows in bytes; 3000 / 1024 = 2.93 shows "2.9KB"; the
        // total, 4000 / 1024 = 3.91, shows "3.9" with the unit "KB".
        assertEquals("1000.0B", a.text(R.id.tv_junk_size))
        assertEquals("2.9KB", a.text(R.id.tv_moments_size))
        assertEquals("0.0B", a.text(R.id.tv_emoji_size))
        assertEquals("3.9", a.text(R.id.tv_total_size))
        assertEquals("KB", a.text(R.id.tv_total_unit))
        assertEquals("安全清理", a.text(R.id.tv_clean_wx))
        assertTrue(a.findViewById<View>(R.id.tv_clean_wx).isClickable)
        assertFalse(a.findViewById<View>(R.id.iv_emoji_select).isClickable)

        // Deselecting moments leaves only junk chosen, so the moments file must survive the clean.
        a.findViewById<View>(R.id.iv_moments_select).performClick()
        assertEquals(R.mipmap.ic_unchecked, a.checkIcon(R.id.iv_moments_select))
        a.findViewById<View>(R.id.tv_clean_wx).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.csl_clean).visibility)
        // Frames drive the clean animation, and the wait ends once the junk file has been deleted.
        runFrames(6000)
        idleUntil { !junk.exists() }
        assertTrue(moments.exists())

        val next = shadowOf(a).nextStartedActivity
        assertEquals("wx_clean", next.getStringExtra("type"))
        val result = Robolectric.buildActivity(ResultActivity::class.java, next).setup().get()
        assertEquals("微信清理", result.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("3.9KB已清理", result.findViewById<TextView>(R.id.tv_result_title).text.toString())
    }

    @Test
    fun scanWalksFoldersWhileTheMainThreadIsBusy() {
        val junk = junkFile(1000)
        WxHelper(null).onStartScan()
        val end = System.currentTimeMillis() + 5000
        // The loop sleeps without idling the main looper, so the path can only be logged by scan
        // work that does not wait on that looper; it gives up after five seconds.
        while (ShadowLog.getLogsForTag("WxHelper").none { it.msg == junk.path } && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(ShadowLog.getLogsForTag("WxHelper").any { it.msg == junk.path })
    }

    @Test
    fun buttonIsDisabledWithNothingFoundOrNothingSelected() {
        // With no file written by this test, the scan finds nothing, so both the button and the
        // junk selector refuse clicks.
        val empty = launch()
        assertEquals("未扫描到垃圾", empty.text(R.id.tv_clean_wx))
        assertFalse(empty.findViewById<View>(R.id.tv_clean_wx).isClickable)
        assertFalse(empty.findViewById<View>(R.id.iv_junk_select).isClickable)

        junkFile(1000)
        val a = launch()
        // Deselecting the only non-empty category leaves nothing chosen, which disables the
        // button.
        a.findViewById<View>(R.id.iv_junk_select).performClick()
        assertEquals("没有选择清理项", a.text(R.id.tv_clean_wx))
        assertFalse(a.findViewById<View>(R.id.tv_clean_wx).isClickable)
    }
}
