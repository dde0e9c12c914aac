/*
 * Callbacks the presenter uses to hand back installed app names and the system and privacy risk
 * lists it found.
 */
package com.valnevex.high.main.function.antivirus

import com.valnevex.base.activity.BaseContract

interface ScanVirusContract : BaseContract {
    fun onGetInstalledApk(list: List<String>)

    fun onCheckSystemRiskCompleted(riskList: ArrayList<AntivirusRiskBean>)

    fun onCheckPrivacyRiskCompleted(riskList: ArrayList<AntivirusRiskBean>)
}
