/*
 * Builds the text and the next-step suggestion for the screen shown after a phone-care function
 * finishes. getIntentMsg reads the function type and a size from the launching Intent. It marks
 * that function as used, with a timestamp, in DayResetStorage, then reports a title, headline and
 * subtitle through callback.onBackTitle. getGuideItem reads the same storage to pick the first
 * function in PageConstant.FUNC_GUIDE_ACTIVITY not yet marked used, then reports its icon, text
 * and launch Intent through callback.onBackGuide. Calling getIntentMsg first records the current
 * function before getGuideItem checks storage.
 */
package com.valnevex.high.result

import android.content.Intent
import com.valnevex.base.activity.BasePresenter
import com.valnevex.high.R
import com.valnevex.high.constant.PageConstant
import com.valnevex.high.main.function.PhoneBatteryActivity
import com.valnevex.high.main.function.PhoneIcerActivity
import com.valnevex.high.main.function.PhoneSpeedActivity
import com.valnevex.high.main.function.antivirus.ScanVirusActivity
import com.valnevex.high.main.function.clean.PhoneJunkActivity
import com.valnevex.high.storage.DayResetStorage
import com.valnevex.high.svideo.ui.VideoCleanActivity
import com.valnevex.high.utils.FormatUtils
import com.valnevex.high.wx.ui.WxCleanActivity
import kotlin.random.Random

class ResultPresenter(private val callback: ResultContract) : BasePresenter<ResultContract>(callback) {

    fun getIntentMsg(mIntent: Intent) {
        // A missing extra yields -1, which is not 0L, so it takes the non-zero branches below.
        val size = mIntent.getLongExtra(PageConstant.VALUE_ACTIVITY, -1)
        // The type extra is read again for each step; when it is null, nothing is saved and no
        // title callback is made.
        mIntent.getStringExtra(PageConstant.TYPE_ACTIVITY)?.let {
            DayResetStorage.saveFuncUsed(it, true)
        }
        mIntent.getStringExtra(PageConstant.TYPE_ACTIVITY)?.let {
            DayResetStorage.saveFuncUsedTime(it, System.currentTimeMillis())
        }
        mIntent.getStringExtra(PageConstant.TYPE_ACTIVITY)?.let { type ->
            when (type) {
                PageConstant.WX_CLEAN_ACTIVITY -> {
                    val strSize: String = FormatUtils.formatSize(size)
                    callback.onBackTitle("微信清理", "${strSize}已清理", "定期清理手机更流畅")
                }
                PageConstant.CLEAN_ACTIVITY -> {
                    // A size of 0 means nothing was found, so a "phone is clean" message replaces
                    // the formatted amount.
                    if (size == 0L) callback.onBackTitle("垃圾清理", "手机很干净", "快去体验更多功能")
                    else callback.onBackTitle("垃圾清理", "${FormatUtils.formatSize(size)}已清理", "每天清理2次，释放手机空间")
                }
                PageConstant.COOL_ACTIVITY -> {
                    if (size == 0L) callback.onBackTitle("手机降温", "当前手机状态良好", "请继续保持")
                    else callback.onBackTitle("手机降温", "降温已完成", "已优化${Random.nextInt(5, 20)}个发热问题")
                }
                // The virus and video results ignore size and always show the same text.
                PageConstant.VIRUS_ACTIVITY -> callback.onBackTitle("病毒查杀", "手机保护中", "手机已处于安全状态")
                PageConstant.BATTERY_ACTIVITY -> {
                    if (size == 0L) callback.onBackTitle("电池优化", "省电保护中", "手机已处于最佳状态")
                    else callback.onBackTitle("电池优化", "电池状态已优化", "已关闭${Random.nextInt(5, 15)}个后台耗电应用")
                }
                PageConstant.BOOST_ACTIVITY -> {
                    if (size == 0L) callback.onBackTitle("手机加速", "手机速度已达最优", "快去体验更多功能")
                    else callback.onBackTitle("手机加速", "内存已优化", "手机快如飞")
                }
                PageConstant.VIDEO_CLEAN_ACTIVITY  ->  callback.onBackTitle("短视频清理", "视频垃圾已清理", "视频垃圾也会占用手机内存")
            }
        }
    }

    /**
     * The activity is only the context for the Intents built below.
     */
    fun getGuideItem(activity: ResultActivity, mIntent: Intent) {
        // The order of FUNC_GUIDE_ACTIVITY sets the priority: the earliest unused type wins.
        val iterator = PageConstant.FUNC_GUIDE_ACTIVITY.iterator()

        val funcList = mutableListOf<String>()
        while (iterator.hasNext()) {
            val type = iterator.next()
            if (!DayResetStorage.getFuncIsUsed(type)) {
                funcList.add(type)
            }
        }
        // When every function is already used, the false flag, 0 icon, empty strings and null
        // Intent signal that no guide is shown.
        if (funcList.size == 0) {
            callback.onBackGuide(false, 0, "", "", null)
        } else {
            // For example, if the list order starts with WX_CLEAN then CLEAN and only WX_CLEAN is
            // used, CLEAN is offered.
            val type = funcList[0]
            // A type in the list that has no branch here produces no onBackGuide call.
            when (type) {
                PageConstant.WX_CLEAN_ACTIVITY -> callback.onBackGuide(true, R.mipmap.ic_results_wechat, "微信专清", "一键解决微信垃圾问题", Intent(activity, WxCleanActivity::class.java))
                PageConstant.CLEAN_ACTIVITY -> callback.onBackGuide(true, R.mipmap.ic_results_junk, "垃圾清理", "查看手机可清理垃圾", Intent(activity, PhoneJunkActivity::class.java))
                PageConstant.COOL_ACTIVITY -> callback.onBackGuide(true, R.mipmap.ic_results_cool, "手机降温", "缓解手机发热问题", Intent(activity, PhoneIcerActivity::class.java))
                PageConstant.VIRUS_ACTIVITY -> callback.onBackGuide(true, R.mipmap.ic_results_virus, "手机杀毒", "当前可能存在病毒风险", Intent(activity, ScanVirusActivity::class.java))
                PageConstant.BATTERY_ACTIVITY -> callback.onBackGuide(true, R.mipmap.ic_results_battery, "电池优化", "优化电池状态一键省电", Intent(activity, PhoneBatteryActivity::class.java))
                PageConstant.BOOST_ACTIVITY -> callback.onBackGuide(true, R.mipmap.ic_results_speed, "手机加速", "一键优化手机速度", Intent(activity, PhoneSpeedActivity::class.java))
                PageConstant.VIDEO_CLEAN_ACTIVITY -> callback.onBackGuide(true, R.mipmap.ic_results_video, "视频专清", "查看清理短视频占用内存", Intent(activity, VideoCleanActivity::class.java))
            }
        }
    }
}
