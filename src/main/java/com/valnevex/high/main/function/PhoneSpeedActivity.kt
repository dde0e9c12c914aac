/*
 * Runs the speed-boost variant of the progress screen for a fixed 5 s. It then opens
 * ResultActivity tagged as the boost type. A 0L value is attached only when the stored boost time
 * is recent.
 */
package com.valnevex.high.main.function

import android.content.Intent
import android.graphics.Color
import com.valnevex.high.R
import com.valnevex.high.constant.PageConstant
import com.valnevex.high.result.ResultActivity
import com.valnevex.high.storage.DayResetStorage
import com.valnevex.high.utils.StatusBarUtil

class PhoneSpeedActivity:BaseFunctionActivity(){

    override fun setStatusBar() {
        StatusBarUtil.changeStatusBarBg(this, Color.parseColor("#8B90FF"),true)
    }

    /**
     * Back presses are ignored while this screen is shown, just as in the base class.
     */
    override fun onBackPressed() {

    }

    override fun functionName(): String {
        return resources.getString(R.string.function_phone_speed)
    }

    override fun functionDescribe(): String {
        return resources.getString(R.string.function_phone_speed_describe)
    }


    override fun functionLottieDuration(): Long {
        // The duration is fixed, so the bar always fills in 5000 ms before startResult runs.
        return 5000
    }


    override fun startResult() {
        val intent=Intent(this,ResultActivity::class.java)
        intent.putExtra(PageConstant.TYPE_ACTIVITY,PageConstant.BOOST_ACTIVITY)
        // This is the number of milliseconds since the time DayResetStorage returns for the boost
        // type.
        val time=System.currentTimeMillis()-DayResetStorage.getFuncUsedTime(PageConstant.BOOST_ACTIVITY)
        // Within 900,000 ms (15 minutes) of the stored "boost" time, this sends 0L; later, the
        // intent carries only "type".
        if(time < 15 * 60*1000){
            intent.putExtra(PageConstant.VALUE_ACTIVITY,0L)
        }
        // ResultActivity is started before finish(), so the result replaces this screen in the
        // back stack.
        this.startActivity(intent)
        this.finish()
    }

    override fun functionLottieFolder(): String {
        return "fun_speed_lottie/image"
    }

    override fun functionLottieJson(): String {
        return "fun_speed_lottie/data.json"
    }

}
