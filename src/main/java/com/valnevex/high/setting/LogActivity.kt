/*
 * Displays device identifiers, build details and stored configuration. onCreate fills the info
 * TextViews once and wires the click listeners; onClick then writes cached config or request data
 * from AppPrefs and PureModePrefs into a shared text area, or toggles pure mode. The pure-mode
 * label's colour follows the stored flag: black when on, grey when off. It is set in onCreate and
 * updated on each toggle.
 */
package com.valnevex.high.setting

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.valnevex.high.R
import com.valnevex.high.app.HighApp

import core.shared.base.data.config.group.GroupIdProvider
import core.shared.base.prefs.AppPrefs
import core.shared.base.prefs.PureModePrefs
import core.shared.base.util.DeviceInfoUtil

class LogActivity : AppCompatActivity(), View.OnClickListener {
    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch, so the click does nothing.
        when (view?.id) {
            R.id.ll_api_log -> {
                // Both text-producing branches write into the same tv_api_info view, so each tap
                // replaces whatever the other branch showed.
                val tvApiLog: TextView = findViewById(R.id.tv_api_info)
                tvApiLog.text = "云控：" + AppPrefs.getCloudConfig() + "\n\n" + " 广告：" + AppPrefs.getAdConfig() + "\n\n" +
                        " 纯净：" + PureModePrefs.getPureConfig() +"\n\n}"
            }

            R.id.ll_api_request -> {
                val tvApiRequest: TextView = findViewById(R.id.tv_api_info)
                tvApiRequest.text = "公共参数：" + AppPrefs.getCommonParams() + "\n\n" +
                        " track_body：" + AppPrefs.getTrackBody() + "\n\n "
            }
            R.id.tv_pure -> {
                // Flips the stored flag and recolours the label in the same step, so colour and
                // saved state stay in agreement.
                if (PureModePrefs.isPureMode()){
                    PureModePrefs.setPureMode(false)
                    findViewById<TextView>(R.id.tv_pure).setTextColor(resources.getColor(R.color.color_999999))
                }else{
                    PureModePrefs.setPureMode(true)
                    findViewById<TextView>(R.id.tv_pure).setTextColor(resources.getColor(R.color.black))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log)
        // SDK_INT is the numeric API level, e.g. 33, not the release name.
        val sdk = Build.VERSION.SDK_INT
        val product = Build.MODEL
        findViewById<TextView>(R.id.tv_system_version).text = "手机系统：" + sdk
        findViewById<TextView>(R.id.tv_phone_model).text = "手机型号：" + Build.BRAND + "-" + product
        findViewById<TextView>(R.id.tv_channel).text = "渠道号：" + HighApp.instance.getChannel()
        findViewById<TextView>(R.id.tv_app_version).text = "APP版本：" + HighApp.instance.getVersionName()

        findViewById<TextView>(R.id.tv_l_id).text = "l_id：" + AppPrefs.getLId()
        findViewById<TextView>(R.id.tv_android_id).text = "android_id: "  + DeviceInfoUtil.getAndroidId(HighApp.context)
        findViewById<TextView>(R.id.tv_mac).text = "MAC: " + DeviceInfoUtil.getMac(this)
        findViewById<TextView>(R.id.tv_imei).text = "IMEI: " + DeviceInfoUtil.getImei(HighApp.instance)

        // The call runs twice, once for the null-or-empty test and again for the value itself;
        // when the result is null or empty, HighApp's channel is shown instead.
        val humeId = if (TextUtils.isEmpty(e.e.e.a.a.e(HighApp.instance))) HighApp.instance.getChannel() else e.e.e.a.a.e(HighApp.instance)
        findViewById<TextView>(R.id.tv_hume_id).text = "tt_hume_id：" + humeId
        findViewById<TextView>(R.id.tv_g_id).text = "g_id：" + GroupIdProvider.getInstance().getGroupId()

        // This activity handles every click, and onClick dispatches on the view id.
        findViewById<LinearLayout>(R.id.ll_api_log).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_api_adp).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_api_request).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_api_user).setOnClickListener(this)
        if (PureModePrefs.isPureMode()){
            findViewById<TextView>(R.id.tv_pure).setTextColor(resources.getColor(R.color.black))
        }else{
            findViewById<TextView>(R.id.tv_pure).setTextColor(resources.getColor(R.color.color_999999))
        }
        findViewById<TextView>(R.id.tv_pure).setOnClickListener(this)
    }

}
