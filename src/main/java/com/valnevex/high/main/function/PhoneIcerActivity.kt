/*
 * Runs the cooling variant of the progress screen for a fixed 4.5 s, using the temperature Lottie
 * assets. It then opens ResultActivity tagged as the cool type. A 0L value is attached only when
 * the stored cool time is recent.
 */
package com.valnevex.high.main.function

import android.content.Intent
import android.graphics.Color
import com.valnevex.high.R
import com.valnevex.high.constant.PageConstant
import com.valnevex.high.result.ResultActivity
import com.valnevex.high.storage.DayResetStorage
import com.valnevex.high.utils.StatusBarUtil

class PhoneIcerActivity:BaseFunctionActivity(){

    override fun setStatusBar() {
        StatusBarUtil.changeStatusBarBg(this, Color.parseColor("#000000"),true)
    }

    override fun functionName(): String {
        return resources.getString(R.string.function_cool)
    }

    override fun functionDescribe(): String {
        return resources.getString(R.string.function_cool_describe)
    }


    override fun functionLottieDuration(): Long {
        // The duration is fixed, so the progress bar always takes 4500 ms to reach its max.
        return 4500
    }


    override fun startResult() {
        val intent=Intent(this,ResultActivity::class.java)
        intent.putExtra(PageConstant.TYPE_ACTIVITY,PageConstant.COOL_ACTIVITY)
        // This is the number of milliseconds since the time DayResetStorage holds for the cool
        // type.
        val time=System.currentTimeMillis()-DayResetStorage.getFuncUsedTime(PageConstant.COOL_ACTIVITY)
        // 15 * 60 * 1000 = 900,000 ms. Within that of the stored "cool" time, value is 0L;
        // beyond it no "value" extra is added.
        if(time < 15 * 60*1000){
            intent.putExtra(PageConstant.VALUE_ACTIVITY,0L)
        }
        this.startActivity(intent)
        // Finishing here keeps the animation screen out of the back stack behind the result.
        this.finish()
    }

    override fun functionLottieFolder(): String {
        return "fun_temperature_lottie/image"
    }

    override fun functionLottieJson(): String {
        return "fun_temperature_lottie/data.json"
    }

}
