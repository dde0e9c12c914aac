// Stands in for the maker's stored settings: values kept through MMKV, empty until written.
package core.shared.base.prefs

import com.tencent.mmkv.MMKV

private val mmkv = MMKV.mmkvWithID("app_prefs", MMKV.MULTI_PROCESS_MODE)

object AppPrefs {
    fun getCloudConfig() = mmkv.decodeString("cloud_config") ?: ""

    fun getAdConfig() = mmkv.decodeString("ad_config") ?: ""

    fun getCommonParams() = mmkv.decodeString("common_params") ?: ""

    fun getTrackBody() = mmkv.decodeString("track_body") ?: ""

    fun getLId() = mmkv.decodeString("l_id") ?: ""

    fun getLastRecordTime() = mmkv.decodeLong("last_record_time", 0)

    fun isSleeping() = mmkv.decodeBool("is_sleeping", false)
}

object PureModePrefs {
    fun getPureConfig() = mmkv.decodeString("pure_config") ?: ""

    fun isPureMode() = mmkv.decodeBool("pure_mode", false)

    fun setPureMode(value: Boolean) {
        mmkv.encode("pure_mode", value)
    }
}

object WakePrefs {
    fun getWakeCount() = mmkv.decodeLong("wake_count", 0).toInt()

    fun setWakeCount(count: Int) {
        mmkv.encode("wake_count", count.toLong())
    }
}
