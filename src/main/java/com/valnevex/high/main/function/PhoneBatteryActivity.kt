/*
 * Runs the battery variant of the progress screen with a random duration. It then opens
 * ResultActivity tagged as the battery type. A "value" extra of 0L is attached only when the
 * stored battery time from DayResetStorage is recent.
 */
package com.valnevex.high.main.function

import android.content.Intent
import android.graphics.Color
import com.valnevex.high.R
import com.valnevex.high.constant.PageConstant
import com.valnevex.high.result.ResultActivity
import com.valnevex.high.storage.DayResetStorage
import com.valnevex.high.utils.StatusBarUtil

class PhoneBatteryActivity:BaseFunctionActivity(){

    override fun setStatusBar() {
        StatusBarUtil.changeStatusBarBg(this, Color.parseColor("#8B90FF"),true)
    }

    override fun functionName(): String {
        return resources.getString(R.string.function_battery)
    }

    override fun functionDescribe(): String {
        return resources.getString(R.string.function_battery_describe)
    }


    override fun functionLottieDuration(): Long {
        // A new value is drawn each call from the inclusive range 5000 to 8000 ms. initView calls
        // this once, so each visit can run at a different length.
        return (5000L..8000L).random()
    }


    override fun startResult() {
        val intent=Intent(this,ResultActivity::class.java)
        intent.putExtra(PageConstant.TYPE_ACTIVITY,PageConstant.BATTERY_ACTIVITY)
        // This is the number of milliseconds since the time DayResetStorage returns for the
        // battery type.
        val time=System.currentTimeMillis()-DayResetStorage.getFuncUsedTime(PageConstant.BATTERY_ACTIVITY)
        // 15 * 60 * 1000 = 900,000 ms, 15 minutes. Within that of the stored "battery" time,
        // value is 0L; otherwise no "value" extra is sent.
        if(time < 15 * 60*1000){
            intent.putExtra(PageConstant.VALUE_ACTIVITY,0L)
        }
        this.startActivity(intent)
        // Finishing here removes this screen, so going back from the result does not return to the
        // animation.
        this.finish()
    }

    override fun functionLottieFolder(): String {
        return "fun_battery_lottie/image"
    }

    override fun functionLottieJson(): String {
        return "fun_battery_lottie/data.json"
    }

}
