/*
 * Reports each JPush wake as the event "jipush_act": onWake increments the WakePrefs counter,
 * labels the wake type and measures the time since AppPrefs' last record time, then sends every
 * value as a string.
 */
package com.valnevex.high.service

import cn.jpush.android.service.WakedResultReceiver

import core.shared.base.prefs.AppPrefs
import core.shared.base.prefs.WakePrefs
import core.shared.base.report.EventReporter

import java.util.Calendar
import java.util.HashMap

class MyWakedResultReceiver : WakedResultReceiver(){
    override fun onWake(wakeType: Int) {
        super.onWake(wakeType)
        val calendar = Calendar.getInstance()
        val hour = calendar[Calendar.HOUR_OF_DAY]
        // The count is incremented before it is read back below, so the report carries the new
        // value.
        WakePrefs.setWakeCount(WakePrefs.getWakeCount() + 1)
        var wakeTypeStr = "NO"
        // Only 1, 2, 4, 8 and 16 get a label; any other value, including combinations such as 3,
        // is reported as "NO".
        when (wakeType) {
            1 -> {
                wakeTypeStr = "START_SERVICE"
            }
            2 -> {
                wakeTypeStr = "BIND_SERVICE"
            }
            4 -> {
                wakeTypeStr = "CONTENTPROVIDER"
            }
            8 -> {
                wakeTypeStr = "ACTIVITY"
            }
            16 -> {
                wakeTypeStr = "ACCOUNT"
            }
        }
        // A wake counts as effective when more than five minutes have passed since the last recorded time
        var effectiveWake = System.currentTimeMillis() - AppPrefs.getLastRecordTime() > 5*60*1000
        // A last record time of 0 gives an empty string, and the check above is then true;
        // otherwise whole minutes are truncated, e.g. 450000 ms gives 7.
        var wakeTime: Any = if (AppPrefs.getLastRecordTime() == 0L) {
            ""
        } else {
            ((System.currentTimeMillis() - AppPrefs.getLastRecordTime())/(1000 * 60)).toInt()
        }
        val activeType = if (AppPrefs.isSleeping()) "sleep" else "active"
        val paramMap = HashMap<String, Any>()
        paramMap["wake"] = WakePrefs.getWakeCount().toString()
        paramMap["wake_type"] = wakeTypeStr
        paramMap["eff_wake"] = effectiveWake.toString()
        paramMap["wake_time_difference"] = wakeTime.toString()
        paramMap["hour"] = hour.toString()
        paramMap["active_type"] = activeType
        EventReporter.report("jipush_act", paramMap)
    }
}
