/*
 * Keeps app-wide flags, timestamps and strings in the multi-process MMKV store that BaseStorage
 * opens. Each property reads its key on every get and writes it on every set, so nothing is cached
 * in memory.
 */
package com.valnevex.high.storage

object AppStorage : BaseStorage() {
    /**
     * Reads true until something stores false, so a fresh install counts as a first start.
     */
    var isFirstStart: Boolean
        get() = mmkv.decodeBool("is_app_first_start", true)
        set(value) {
            mmkv.encode("is_app_first_start", value)
        }

    var isAcceptPrivacyProtocolAndTerms: Boolean
        get() = mmkv.decodeBool("is_accept_privacy_protocol_and_terms", false)
        set(value) {
            mmkv.encode("is_accept_privacy_protocol_and_terms", value)
        }

    /**
     * This and the other time properties read 0 when never written.
     */
    var lastCleanProcessTime: Long
        get() = mmkv.decodeLong("last_clean_process_time", 0)
        set(value) {
            mmkv.encode("last_clean_process_time", value)
        }

    var showUnlockRiskTime: Long
        get() = mmkv.decodeLong("unlock_risk_time", 0)
        set(value) {
            mmkv.encode("unlock_risk_time", value)
        }

    var showWifiRiskTime: Long
        get() = mmkv.decodeLong("show_wifi_risk_time", 0)
        set(value) {
            mmkv.encode("show_wifi_risk_time", value)
        }

    /**
     * Falls back to a built-in version string when the key is absent.
     */
    var virusLibVersion: String
        get() = mmkv.decodeString("virus_lib_version") ?: "20210813.4892"
        set(value) {
            mmkv.encode("virus_lib_version", value)
        }

    /**
     * Reads as an empty string until a date is stored.
     */
    var lastStartDate: String
        get() = mmkv.decodeString("last_start_date") ?: ""
        set(value) {
            mmkv.encode("last_start_date", value)
        }

}
