/*
 * Robolectric tests for the app's push and wake components. wake sends an explicit broadcast
 * carrying a wake_type extra to MyWakedResultReceiver and drains the main looper so the receiver
 * runs. It then parses the single EventReporter log line into a map of keys to values.
 * setLastRecordTime backdates the previous wake in an MMKV store, and so decides whether the next
 * wake counts as effective. The second test only checks that the activity, service and receiver
 * declared in the manifest can be created and taken through their lifecycle without throwing.
 */
package com.valnevex.high.service

import android.app.AppComponentFactory
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.tencent.mmkv.MMKV
import com.valnevex.high.main.MyCustomActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Sends the wake broadcast to the manifest's receiver and returns the reported event's fields. */
    private fun wake(type: Int): Map<String, String> {
        // Cleared so that single() sees only this broadcast's line; no line or two lines make it
        // throw.
        ShadowLog.clear()
        app.sendBroadcast(Intent().setComponent(ComponentName(app, MyWakedResultReceiver::class.java)).putExtra("wake_type", type))
        // The broadcast is only queued until the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        val msg = ShadowLog.getLogsForTag("EventReporter").single().msg
        assertTrue(msg.startsWith("jipush_act {"))
        // Takes the text between "{" and the closing "}", splits it on ", ", and splits each piece
        // at its first "="; for example "wake=1, hour=3" gives wake to 1 and hour to 3.
        return msg.substringAfter("{").removeSuffix("}").split(", ").associate { it.substringBefore("=") to it.substringAfter("=") }
    }

    private fun setLastRecordTime(t: Long) = MMKV.mmkvWithID("app_prefs", MMKV.MULTI_PROCESS_MODE).encode("last_record_time", t)

    @Test
    fun wakeCountsMapsTheTypeAndTellsAnEffectiveWake() {
        val first = wake(1)
        // The first wake in a test is counted as 1, is effective, and has an empty time
        // difference.
        assertEquals(listOf("1", "START_SERVICE", "true", ""), listOf("wake", "wake_type", "eff_wake", "wake_time_difference").map { first[it] })
        assertEquals("active", first["active_type"])
        // The range allows -1 as well as the hours 0 to 23.
        assertTrue(first["hour"]!!.toInt() in -1..23)
        assertEquals("2", wake(2)["wake"])
        // Types 4, 8 and 16 map to names; 3 matches none of these and is reported as "NO".
        val types = listOf(4, 8, 16, 3).map { wake(it)["wake_type"] }
        assertEquals(listOf("CONTENTPROVIDER", "ACTIVITY", "ACCOUNT", "NO"), types)

        // A wake 4 minutes after the last one is not effective, and one 6 minutes after is, so the
        // cut-off lies between the two; the difference is reported in whole minutes.
        setLastRecordTime(System.currentTimeMillis() - 4 * 60_000)
        assertEquals(listOf("false", "4"), wake(8).let { listOf(it["eff_wake"], it["wake_time_difference"]) })
        setLastRecordTime(System.currentTimeMillis() - 6 * 60_000)
        assertEquals(listOf("true", "6"), wake(8).let { listOf(it["eff_wake"], it["wake_time_difference"]) })
    }

    @Test
    fun pushComponentsAreCreatedFromTheManifest() {
        val pm = app.packageManager
        val activity = pm.getActivityInfo(ComponentName(app, MyCustomActivity::class.java), 0)
        // The class is looked up by the name in the manifest entry, so the test fails if the
        // component is not declared.
        Robolectric.buildActivity(Class.forName(activity.name).asSubclass(android.app.Activity::class.java)).setup().newIntent(Intent()).destroy()
        val service = pm.getServiceInfo(ComponentName(app, MyJCommonService::class.java), 0)
        // Flags 0 and start id 1, as for a first plain start.
        Robolectric.buildService(Class.forName(service.name).asSubclass(android.app.Service::class.java)).create().startCommand(0, 1).destroy()
        val receiver = pm.getReceiverInfo(ComponentName(app, MyJPushMessageReceiver::class.java), 0)
        val intent = Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
        // The receiver is built by class name, the way the system builds it, and then given a
        // message intent.
        AppComponentFactory().instantiateReceiver(app.classLoader, receiver.name, intent).onReceive(app, intent)
    }
}
