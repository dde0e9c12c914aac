/*
 * Robolectric tests of the home screen on a device with one mounted storage volume. They cover the
 * storage permission request and the junk scan, the size shown until a clean_complete event, the
 * buttons that open each function screen, and the foreground notification whose buttons route back
 * through MainActivity. Each test first resets the scan engine, a process-wide instance whose
 * state would otherwise carry over from one test to the next.
 */
package com.valnevex.high.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.valnevex.high.R
import com.valnevex.high.bus.BusWrapper
import com.valnevex.high.idleUntil
import com.valnevex.high.main.function.PhoneBatteryActivity
import com.valnevex.high.main.function.PhoneIcerActivity
import com.valnevex.high.main.function.PhoneSpeedActivity
import com.valnevex.high.main.function.antivirus.ScanVirusActivity
import com.valnevex.high.main.function.clean.PhoneJunkActivity
import com.valnevex.high.main.service.NotificationForegroundService
import com.valnevex.high.mountVolume
import com.valnevex.high.setting.SettingActivity
import com.valnevex.high.svideo.ui.VideoCleanActivity
import com.valnevex.high.sweep.servant.NewScanEngine
import com.valnevex.high.utils.FormatUtils
import com.valnevex.high.wx.ui.WxCleanActivity
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The order matters, because the first test compares it with the requested list element by
     * element.
     */
    private val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    private lateinit var volume: File

    @Before
    fun deviceWithStorage() {
        NewScanEngine.instance.reset()
        volume = mountVolume(tmp)
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun asksForStorageThenScansAndShowsJunkUntilCleaned() {
        // A 3000-byte log file gives the scan a known item; the test later looks for this path
        // with this exact size.
        File(volume, "logs").apply { mkdirs() }.resolve("trace.log").writeBytes(ByteArray(3000))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(perms.toList(), request.requestedPermissions.toList())
        // Until permission is granted, the scan must not have started.
        assertTrue(NewScanEngine.instance.hasNotStart())

        shadowOf(app).grantPermissions(*perms)
        // Robolectric does not answer permission requests by itself, so the test grants them and
        // then delivers the result by hand.
        activity.onRequestPermissionsResult(request.requestCode, perms, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        // The scan runs off the main thread, and idleUntil keeps draining the main looper so
        // results posted back to it get applied.
        idleUntil { NewScanEngine.instance.isScanCompleted() }
        val items = NewScanEngine.instance.result.values.flatten()
        assertTrue(items.flatMap { it.pathList.orEmpty() }.any { it.path.endsWith("logs/trace.log") && it.size == 3000L })
        val shown = FormatUtils.formatSizeArray(items.sumOf { it.size })
        // The number and the unit are shown separately and must equal formatSizeArray of the
        // summed result sizes; the unit must also differ from B.
        assertEquals(shown.toList(), listOf(text(activity, R.id.tv_main_size), text(activity, R.id.tv_main_size_unit)))
        assertTrue(shown[1] != "B")

        // A clean_complete event is expected to reset the display to 0 B and the button to its
        // plain clean label.
        EventBus.getDefault().post(BusWrapper("clean_complete", null))
        assertEquals(listOf("0", "B", app.getString(R.string.main_clean)),
            listOf(R.id.tv_main_size, R.id.tv_main_size_unit, R.id.tv_clean).map { text(activity, it) })
    }

    @Test
    fun heldPermissionsStartTheScanAndButtonsOpenTheirScreens() {
        // The permissions are granted before creation, so the test expects no request and a scan
        // that starts by itself.
        shadowOf(app).grantPermissions(*perms)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val targets = mapOf(
            R.id.iv_main_setting to SettingActivity::class, R.id.tv_clean to PhoneJunkActivity::class,
            R.id.iv_speed to PhoneSpeedActivity::class, R.id.iv_video to VideoCleanActivity::class,
            R.id.view_wechat to WxCleanActivity::class, R.id.view_virus to ScanVirusActivity::class,
            R.id.view_temperature to PhoneIcerActivity::class, R.id.view_battery to PhoneBatteryActivity::class)
        for ((id, target) in targets) {
            activity.findViewById<View>(id).performClick()
            // nextStartedActivity removes the intent it returns, so each click is checked only
            // against the activity that click started.
            assertEquals(target.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        idleUntil { NewScanEngine.instance.isScanCompleted() } // started without asking
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun notificationShowsStateAndItsButtonsRouteThroughMain() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // onCreate started the service, and the test builds it from that same intent.
        val started = shadowOf(app).nextStartedService
        assertEquals(NotificationForegroundService::class.java.name, started.component!!.className)
        // startCommand(0, 1) delivers flags 0 and start id 1.
        val service = Robolectric.buildService(NotificationForegroundService::class.java, started).create().startCommand(0, 1).get()
        fun shown(): View {
            val notification = shadowOf(service).lastForegroundNotification
            // Every read also requires the notification to be ongoing.
            assertTrue(notification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
            // Applying the RemoteViews inflates them into a real view, so the texts and click
            // handlers can be read.
            return notification.contentView.apply(app, FrameLayout(app))
        }
        fun texts(view: View) = listOf(R.id.tv_notification_title, R.id.tv_notification_desc).map { view.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("内存占用正常", "手机状态良好"), texts(shown()))

        for ((button, target) in listOf(R.id.ll_notify_boost to PhoneSpeedActivity::class, R.id.ll_notify_cool to PhoneIcerActivity::class)) {
            // The click fires the button's pending intent, which the test expects to target
            // MainActivity rather than the function screen.
            shown().findViewById<View>(button).performClick()
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            // This covers a running instance, which receives the intent through onNewIntent.
            controller.newIntent(intent)
            assertEquals(target.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
            // This covers a cold start from a copy of the same intent, which goes through
            // onCreate.
            val fresh = Robolectric.buildActivity(MainActivity::class.java, Intent(intent)).setup().get()
            assertEquals(target.java.name, shadowOf(fresh).nextStartedActivity.component!!.className)
        }

        // boost_full switches both texts to the warning state, and boost_nomal brings back the
        // texts shown at start.
        EventBus.getDefault().post(BusWrapper("boost_full", null))
        assertEquals(listOf("内存已占用过多", "手机状态不佳，请优化"), texts(shown()))
        EventBus.getDefault().post(BusWrapper("boost_nomal", null))
        assertEquals(listOf("内存占用正常", "手机状态良好"), texts(shown()))
        service.onDestroy()
    }
}
