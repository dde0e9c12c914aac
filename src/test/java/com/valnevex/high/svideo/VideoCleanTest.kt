/*
 * Robolectric tests for short-video cache cleaning started from the home screen. install registers
 * a package with the shadow package manager and writes one video file into its external cache
 * folder. launch pauses the Choreographer, clicks the home tile and builds VideoCleanActivity from
 * the intent it captures. runFrames then moves the animations forward by the amounts the tests
 * give. The tests step through scanning, the app list, cleaning and the hand-off to
 * ResultActivity. They check the sizes shown, the checked state of the rows, which cache folders
 * are deleted and the type extra on the final intent.
 */
package com.valnevex.high.svideo

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnevex.high.R
import com.valnevex.high.idleUntil
import com.valnevex.high.main.MainActivity
import com.valnevex.high.result.ResultActivity
import com.valnevex.high.runFrames
import com.valnevex.high.svideo.ui.VideoCleanActivity
import java.io.File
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
class VideoCleanTest {


    /** Installs a short-video app with a cache file of the given size; returns its cache folder. */
    private fun install(pkg: String, label: String, bytes: Int): File {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        // The same cache path under external storage where the screen is expected to look for each
        // package.
        val cache = File(Environment.getExternalStorageDirectory(), "Android/data/$pkg/cache")
        File(cache, "v").mkdirs()
        // Zero bytes of the given size; the tests choose multiples of 1024 so the sizes shown come
        // out as whole KB.
        File(cache, "v/a.mp4").writeBytes(ByteArray(bytes))
        return cache
    }

    private fun launch(): VideoCleanActivity {
        // With the Choreographer paused, animation frames advance only when a test calls
        // runFrames.
        ShadowChoreographer.setPaused(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.iv_video).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // Cleared so the home screen's started list keeps no leftover intents.
        shadowOf(main).clearNextStartedActivities()
        return Robolectric.buildActivity(VideoCleanActivity::class.java, intent).setup().get()
    }

    private fun VideoCleanActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun cleanFromHomeDeletesCheckedCachesAndEndsOnResult() {
        // 3072 and 2048 bytes show as 3.0KB and 2.0KB, and their sum of 5120 bytes shows as "5.0"
        // with the unit "KB".
        val checked = install("com.ss.android.ugc.aweme", "A", 3072)
        val unchecked = install("com.smile.gifmaker", "B", 2048)
        val a = launch()
        runFrames(2100)
        // After the scan animation the scan view is hidden and the list is shown.
        assertEquals(View.GONE, a.findViewById<View>(R.id.csl_scan).visibility)
        assertEquals("5.0", a.text(R.id.tv_total_size))
        assertEquals("KB", a.text(R.id.tv_total_unit))
        val rows = a.findViewById<RecyclerView>(R.id.recycler_view)
        fun row(i: Int, id: Int) = rows.getChildAt(i).findViewById<View>(id)
        assertEquals(listOf("A 3.0KB", "B 2.0KB"), (0..1).map {
            (row(it, R.id.tv_app_name) as TextView).text.toString() + " " + (row(it, R.id.tv_app_size) as TextView).text
        })

        // Waits for the icon to load before clicking a row.
        idleUntil { (row(0, R.id.iv_app_icon) as ImageView).drawable != null }
        // Clicking the second row unchecks it, so its cache must survive the clean.
        rows.getChildAt(1).performClick()
        runFrames(400) // past the row's change animation, so the row shown is the rebound one
        assertEquals(R.mipmap.ic_unchecked, shadowOf((row(1, R.id.iv_check_item) as ImageView).drawable).createdFromResId)
        a.findViewById<View>(R.id.tv_clean_video).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.csl_clean).visibility)
        // Moves the clean animation forward until the pre-result texts appear.
        runFrames(2100)
        assertEquals("视频垃圾已清理", a.text(R.id.tv_pre_result_title))
        assertEquals("视频垃圾也会占用手机内存", a.text(R.id.tv_pre_result_desc))
        // The checked app's whole cache folder is removed, not just its video file.
        idleUntil { !checked.exists() }
        assertTrue(File(unchecked, "v/a.mp4").exists())
        runFrames(2500)
        // No launch yet 2500 ms later; the result screen is started only after a further 1600 ms.
        assertNull(shadowOf(a).peekNextStartedActivity())
        runFrames(1600)

        val next = shadowOf(a).nextStartedActivity
        assertEquals("video_clean", next.getStringExtra("type"))
        val result = Robolectric.buildActivity(ResultActivity::class.java, next).setup().get()
        assertEquals("短视频清理", result.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun nothingFoundSkipsTheListAndCleansAtOnce() {
        // With no video apps installed, the list is skipped and the clean view appears right after
        // the scan.
        val a = launch()
        runFrames(2100)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.csl_clean).visibility)
        runFrames(6100)
        assertEquals(ResultActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }
}
