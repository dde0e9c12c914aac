/*
 * Robolectric tests of the junk screen, opened on a finished scan of files put on a mounted
 * volume. They cover groups that expand one at a time, checkboxes that link a group and its
 * children, the size on the clean button, which files a clean deletes, the timed clean screen that
 * leads to the result, and the empty case that skips straight to the clean screen. Tests that need
 * exact sizes set lastCleanProcessTime to now, and then expect sizes made only of the files put on
 * the volume.
 */
package com.valnevex.high.main.function.clean

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnevex.high.R
import com.valnevex.high.bus.BusWrapper
import com.valnevex.high.idleUntil
import com.valnevex.high.main.function.PhoneCleanActivity
import com.valnevex.high.mountVolume
import com.valnevex.high.result.ResultActivity
import com.valnevex.high.storage.AppStorage
import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.put
import com.valnevex.high.sweep.servant.NewScanEngine
import com.valnevex.high.utils.FormatUtils
import java.io.File
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneJunkActivityTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var root: File
    /**
     * Only openJunkScreen sets this.
     */
    private lateinit var screen: PhoneJunkActivity

    @Before
    fun setUp() {
        // Resetting the shared engine keeps an earlier test's scan from counting as complete.
        NewScanEngine.instance.reset()
        root = mountVolume(tmp)
    }

    /** The screen never leaves the process-wide engine's listeners; later tests must not reach it. */
    @After
    fun tearDown() {
        // The isInitialized check covers a test that failed before the screen was opened.
        if (::screen.isInitialized) NewScanEngine.instance.unRegisterScanListener(screen)
    }

    /**
     * Lets 100 ms of main-looper time pass, so that layout and posted updates run before rows are
     * read.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Scans the placed files and opens the junk screen on the result, as the home screen does. */
    private fun openJunkScreen(): PhoneJunkActivity {
        NewScanEngine.instance.startScan()
        idleUntil { NewScanEngine.instance.isScanCompleted() }
        // screen is recorded before idling, so tearDown can unregister it even if a later step
        // fails.
        return Robolectric.buildActivity(PhoneJunkActivity::class.java).setup().get().also { screen = it; idle() }
    }

    private fun rows(): List<View> {
        idle()
        val list = screen.findViewById<RecyclerView>(R.id.rcv_junk)
        // Only the children the RecyclerView has laid out are returned; the tests treat them as
        // the rows on screen.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Finds a group row or a detail row by its name; single fails when no row or more than one row
     * matches.
     */
    private fun row(text: String) = rows().single { row ->
        listOf(R.id.tv_junk_group_name, R.id.tv_junk_detail_name).any { row.findViewById<TextView>(it)?.text == text }
    }

    /**
     * Group rows and detail rows use different checkbox ids, so when the group box is absent the
     * detail box is used.
     */
    private fun box(text: String) = row(text).let { it.findViewById(R.id.iv_junk_group_checked) ?: it.findViewById<ImageView>(R.id.iv_junk_detail_checked) }

    /**
     * A box counts as checked when its drawable was created from icon_item_checked.
     */
    private fun checks(vararg texts: String) = texts.map { shadowOf(box(it).drawable).createdFromResId == R.mipmap.icon_item_checked }

    /**
     * Asserts that the clean button shows the given byte total, formatted the way the screen
     * formats it.
     */
    private fun button(size: Long) = assertEquals(screen.getString(R.string.junk_do_clean_with_size, FormatUtils.formatSize(size)),
        screen.findViewById<TextView>(R.id.tv_junk_clean).text.toString())

    @Test
    fun groupsExpandOneAtATimeAndChecksFollowGroupAndChild() {
        root.put("logs/x.log", 300)
        root.put("t/y.tmp", 200)
        openJunkScreen()
        val (log, temp, files, memory) = listOf(R.string.junk_log, R.string.junk_temp, R.string.junk_file, R.string.junk_memory).map { screen.getString(it) }
        assertEquals(setOf(screen.getString(R.string.junk_cache), memory, files, screen.getString(R.string.junk_apk_file)),
            rows().map { it.findViewById<TextView>(R.id.tv_junk_group_name).text.toString() }.toSet())
        // The file group totals the two files: 300 + 200 = 500.
        assertEquals(FormatUtils.formatSize(500), row(files).findViewById<TextView>(R.id.tv_junk_group_size).text.toString())
        // With everything checked, the button also counts the process category, so its sum is
        // added to the expected totals.
        val other = NewScanEngine.instance.result[ScanCategory.CATEGORY_PROCESS]!!.sumOf { it.size }
        button(500 + other)
        row(files).performClick()
        // Opening the file group adds its log and temp children: 4 groups + 2 = 6 rows.
        assertEquals(6, rows().size)
        row(memory).performClick()
        // Opening memory closes the file group, so the test expects 5 rows.
        assertEquals(5, rows().size)
        // Reopening the file group puts its children back on screen for the checkbox steps.
        row(files).performClick()

        box(log).performClick()
        // Unchecking log clears the group box and leaves temp checked, so the button drops to 200
        // + other.
        assertEquals(listOf(false, false, true), checks(files, log, temp))
        button(200 + other)
        box(log).performClick()
        assertEquals(listOf(true, true, true), checks(files, log, temp))
        // The group box toggles all its children; with all of them off, the button shows only
        // other.
        box(files).performClick()
        assertEquals(listOf(false, false, false), checks(files, log, temp))
        button(other)
        box(files).performClick()
        assertEquals(listOf(true, true, true), checks(files, log, temp))
    }

    @Test
    fun cleanDeletesCheckedFilesAndKeepsUncheckedOnes() {
        val logFile = root.put("logs/x.log", 300)
        val tempFile = root.put("t/y.tmp", 200)
        AppStorage.lastCleanProcessTime = System.currentTimeMillis()
        openJunkScreen()
        row(screen.getString(R.string.junk_file)).performClick()
        box(screen.getString(R.string.junk_log)).performClick()
        screen.findViewById<View>(R.id.tv_junk_clean).performClick()
        val next = shadowOf(screen).nextStartedActivity
        // Only temp is checked, so junk_size is 200, and the screen passes can_exit true.
        assertEquals(listOf(PhoneCleanActivity::class.java.name, 200L, true),
            listOf(next.component!!.className, next.getLongExtra("junk_size", -1), next.getBooleanExtra("can_exit", false)))
        // Deletion runs in the background, so the test waits for the temp file to disappear before
        // checking that the log file is still there.
        idleUntil { !tempFile.exists() }
        assertTrue(logFile.exists())
        // The engine's junk category holds exactly one item, and it is unchecked.
        assertFalse(NewScanEngine.instance.result[ScanCategory.CATEGORY_JUNK]!!.single().isChecked)
    }

    @Test
    fun firstCleanReachesResultWithCleanedSize() {
        root.put("t/y.tmp", 2000)
        AppStorage.lastCleanProcessTime = System.currentTimeMillis()
        openJunkScreen()
        screen.findViewById<View>(R.id.tv_junk_clean).performClick()
        val start = SystemClock.uptimeMillis()
        val clean = Robolectric.buildActivity(PhoneCleanActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // The test expects building the clean screen to move the clock by 4500 ms, within 100 ms,
        // by the time it has started the result.
        assertEquals(4500f, (SystemClock.uptimeMillis() - start).toFloat(), 100f)
        assertEquals(listOf(clean.getString(R.string.function_clean), clean.getString(R.string.function_clean_describe), "100"),
            listOf(R.id.tv_function, R.id.tv_function_describe, R.id.tv_function_value).map { clean.findViewById<TextView>(it).text.toString() })
        val result = shadowOf(clean).nextStartedActivity
        // The result gets type clean and the 2000 bytes of the single file.
        assertEquals(listOf(ResultActivity::class.java.name, "clean", 2000L),
            listOf(result.component!!.className, result.getStringExtra("type"), result.getLongExtra("value", -1)))
        assertTrue(clean.isFinishing)
        // The clean leaves a sticky clean_complete event on the bus; removing it keeps it from
        // reaching later tests.
        val sticky = EventBus.getDefault().removeStickyEvent(BusWrapper::class.java)
        assertTrue(sticky.verifyMessage("clean_complete"))
        val shown = Robolectric.buildActivity(ResultActivity::class.java, result).setup().get()
        assertEquals(listOf("垃圾清理", FormatUtils.formatSize(2000) + "已清理"),
            listOf(R.id.tv_title, R.id.tv_result_title).map { shown.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun nothingFoundOpensCleanScreenAtOnceWhichIgnoresBack() {
        AppStorage.lastCleanProcessTime = System.currentTimeMillis()
        openJunkScreen()
        // With no files on the volume, the junk screen finishes at once and opens the clean screen
        // with junk_size 0.
        assertTrue(screen.isFinishing)
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(listOf(PhoneCleanActivity::class.java.name, 0L),
            listOf(next.component!!.className, next.getLongExtra("junk_size", -1)))
        val clean = Robolectric.buildActivity(PhoneCleanActivity::class.java, next).create().get()
        clean.onBackPressed()
        // Without can_exit, back is ignored.
        assertFalse(clean.isFinishing)
        val canExit = Robolectric.buildActivity(PhoneCleanActivity::class.java, Intent(next).putExtra("can_exit", true)).create().get()
        canExit.onBackPressed()
        // With can_exit true, back finishes the screen.
        assertTrue(canExit.isFinishing)
    }
}
