/*
 * Gathers data for an antivirus screen and reports it to the view through ScanVirusContract
 * callbacks. App names are collected on an IO coroutine and delivered on the main thread, while
 * the risk checks run on the caller's thread and report at once. The risk checks read timestamps
 * in AppStorage that RiskListAdapter writes when a row is shown, so a shown Wi-Fi or unlock
 * warning stays hidden for 24 hours. It also keeps a date-based virus library version in
 * AppStorage and can empty the clipboard.
 */
package com.valnevex.high.main.function.antivirus

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.app.KeyguardManager
import android.content.pm.ApplicationInfo
import android.net.wifi.WifiManager
import android.text.TextUtils

import com.valnevex.base.activity.BasePresenter
import com.valnevex.high.R
import com.valnevex.high.app.HighApp
import com.valnevex.high.storage.AppStorage
import com.valnevex.high.utils.ApkUtils
import com.valnevex.high.utils.NetUtils

import java.text.SimpleDateFormat
import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScanVirusPresenter : BasePresenter<ScanVirusContract> {
    private val mView: ScanVirusContract
    private val appContext: Context = HighApp.context

    constructor(mView: ScanVirusContract) : super(mView) {
        this.mView = mView
    }

    fun getAllInstallAppName() {
        // Querying every installed package runs off the main thread; the result is switched back
        // to the main dispatcher before the view is called.
        GlobalScope.launch(Dispatchers.IO) {
            val pm = ApkUtils.instance.packageManager
            val installedPks = pm.getInstalledPackages(0)
            val apkList: MutableList<String> = ArrayList()
            for (pi in installedPks) {
                val ai = pi.applicationInfo
                val name = ai.loadLabel(pm)
                // System apps, apps with an empty label and this app itself are skipped; only the
                // remaining labels are collected.
                if (ai.flags and ApplicationInfo.FLAG_SYSTEM != 0) {

                }else if (TextUtils.isEmpty(name)) {

                } else if (pi.packageName == HighApp.instance.packageName) {

                } else {
                    apkList.add(name.toString())
                }
            }
            withContext(Dispatchers.Main) {
                mView.onGetInstalledApk(apkList)
            }
        }
    }

    /**
     * 特征库是否是最新版本（最新版本逻辑为特征库版本号的前八位是当前年月日）
     * 本地特征库版本号： 20230726.4356
     * 格式：yyyyMMdd.四个随机数
     *
     * @return true：是最新版本，无需更新
     */
    fun isLatestVirusLib(): Boolean {
        // Needs the stored version to have at least eight characters; only the yyyyMMdd prefix is
        // compared and the part after the dot is ignored.
        val currentVirusLibVersion: CharSequence = AppStorage.virusLibVersion.subSequence(0,8)
        var isLatest = true
        val newVirusLibVersion =
            SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis())
        if (newVirusLibVersion == currentVirusLibVersion) {
            isLatest = true
        } else {
            isLatest = false
            // A prefix that differs from today's yields false and is replaced by today's date, a
            // dot and a random number from 1111 to 9999, so a second call on the same day returns
            // true.
            AppStorage.virusLibVersion =  newVirusLibVersion + "." + (1111..9999).random()
        }
        return isLatest
    }

    /**
     * @return int
     * @description 随机最小值到最大值的值
     */
    private fun randomBetween(minValue: Int, maxValue: Int): Int {
        val rand = Random()
        // Inclusive on both ends: for minValue 0 and maxValue 4, nextInt(5) yields 0 to 4 and
        // adding 0 keeps that range.
        return rand.nextInt(maxValue - minValue + 1) + minValue
    }

    /**
     * 生成随机布尔数组，选出 riskNum 个为 true
     * true为有危险，false为无危险
     */
    fun getRandomRiskList(size: Int, riskNum: Int): ArrayList<Boolean> {
        val boolList = ArrayList<Boolean>()
        for (i in 0 until size) {
            boolList.add(false)
        }
        // Each pass redraws until it hits a slot that is still false, so riskNum distinct entries
        // become true; for size 5 and riskNum 2, two different indices are set.
        for (count in 0 until riskNum) {
            var index: Int = randomBetween(0, boolList.size - 1)
            while (boolList.get(index)) {
                index = randomBetween(0, boolList.size - 1)
            }
            boolList[index] = true
        }
        return boolList
    }

    fun checkSystemRisk() {
        val riskList = ArrayList<AntivirusRiskBean>()
        val lastShowUnlockRiskTime = AppStorage.showUnlockRiskTime
        val km = appContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

        // 24 * 60 * 60 * 1000 is 86,400,000 ms; the unlock risk is added only when that long has
        // passed since the adapter last showed it and no secure PIN, pattern or password lock is
        // set.
        if (System.currentTimeMillis() - lastShowUnlockRiskTime > 24 * 60 * 60 * 1000 && !km.isKeyguardSecure()){
            val riskTitle = appContext.getString(R.string.unlocked_risk_title)
            val riskContent = appContext.getString(R.string.unlocked_risk_content)
            val riskAction = appContext.getString(R.string.to_be_fix)
            riskList.add(AntivirusRiskBean(riskTitle, riskContent, riskAction, AntivirusRiskBean.UNLOCKED_PHONE))
        }
        mView.onCheckSystemRiskCompleted(riskList)
    }

    fun checkPrivacyRisk() {

        val riskList = ArrayList<AntivirusRiskBean>()
        if (!isClearClipboard()) {
            val riskTitle = appContext.getString(R.string.clipboard_risk_title)
            val riskContent = appContext.getString(R.string.clipboard_risk_content)
            val riskAction = appContext.getString(R.string.to_be_fix)
            riskList.add(AntivirusRiskBean(riskTitle, riskContent, riskAction, AntivirusRiskBean.CLIPBOARD_IS_NOT_NULL))
        }

        if (isShowWifiRisk()) {
            // isShowWifiRisk returns true only when the SSID is known, so the bracketed name
            // filled into the title is not empty.
            val riskTitle = appContext.getString(R.string.wifi_risk_title, getConnectedWifiSsid())
            val riskContent = appContext.getString(R.string.wifi_risk_content)
            val riskAction = appContext.getString(R.string.to_be_fix)
            riskList.add(AntivirusRiskBean(riskTitle, riskContent, riskAction, AntivirusRiskBean.CONNECTING_WIFI))
        }
        mView.onCheckPrivacyRiskCompleted(riskList)
    }

    /**
     * 1、连接WIFI
     * 2、且未加密
     * 3、距离上次显示风险提示时长 大于等于 24小时
     * @return
     */
    private fun isShowWifiRisk(): Boolean {
        var isShow = false
        val lastShowWifiRiskTime = AppStorage.showWifiRiskTime
        if (System.currentTimeMillis() - lastShowWifiRiskTime >= 24 * 60 * 60 * 1000) {
            if (NetUtils.isWifiConnected(appContext)) {
                val wifiManager =
                    HighApp.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val list = wifiManager.scanResults // 获取所有热点
                val connectedWifiSsid = getConnectedWifiSsid()
                // Starting at true means an unknown SSID or no matching scan result reports no
                // risk.
                var cipher = true // 是否加密
                if (connectedWifiSsid.isNotEmpty()) {
                    for (scanResult in list) {
                        // connectedWifiSsid 带有「」包裹
                        if ("「" + scanResult.SSID + "」" == connectedWifiSsid) {
                            val capabilities = scanResult.capabilities
                            // A network with none of the PSK, SAE (WPA3), EAP (enterprise) or WEP
                            // schemes counts as unencrypted here.
                            if (listOf("PSK", "SAE", "EAP", "WEP").none { capabilities.contains(it) }) {
                                // Capabilities "[ESS]" contain none of the four schemes and mark
                                // the network open, while "[WPA2-PSK-CCMP][ESS]" contains PSK; one
                                // matching result without them is enough.
                                cipher = false
                            }
                        }
                    }
                }
                isShow = !cipher
            }
        }
        return isShow
    }

    /**
     * 获取当前连接的wifi名称（以「」包裹），未知时返回空字符串
     */
    private fun getConnectedWifiSsid(): String {
        var connectedWifiSsid = ""
        val wifiManager = HighApp.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var wifiSsid = wifiManager.connectionInfo.getSSID()
        // WifiManager reports the SSID in quotes, so the first and last characters are stripped: a
        // raw "Home" becomes 「Home」.
        if (wifiSsid != "<unknown ssid>") {
            wifiSsid = wifiSsid.substring(1, wifiSsid.length - 1)
            connectedWifiSsid = String.format("「%s」", wifiSsid)
        }
        return connectedWifiSsid
    }

    /**
     * 剪切板是否被清空
     */
    private fun isClearClipboard(): Boolean {
        val cm = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = cm.primaryClip
        val item = clipData?.getItemAt(0)
        val content = item?.text
        // True when there is no clip or the first item's text is null or empty; a clip set by
        // clearClipboard counts as clear because its text is empty.
        return !cm.hasPrimaryClip() || content == null || content.isEmpty()
    }

    fun clearClipboard() {
        val clipboard =  appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces the clip with empty plain text, which isClearClipboard then treats as cleared.
        clipboard.setPrimaryClip(ClipData.newPlainText("Lable", ""))
    }
}
