/*
 * Runs the virus variant of the progress screen for a fixed 5 s. It then opens ResultActivity
 * tagged as the virus type with a value of 0L. Unlike the other variants, it never consults
 * DayResetStorage.
 */
package com.valnevex.high.main.function

import android.content.Intent
import android.graphics.Color
import com.valnevex.high.R
import com.valnevex.high.constant.PageConstant
import com.valnevex.high.result.ResultActivity
import com.valnevex.high.utils.StatusBarUtil

class PhoneCovinActivity:BaseFunctionActivity(){

    override fun setStatusBar() {
        StatusBarUtil.changeStatusBarBg(this, Color.parseColor("#8B90FF"),true)
    }

    override fun functionName(): String {
        return resources.getString(R.string.function_virus)
    }

    override fun functionDescribe(): String {
        return resources.getString(R.string.function_virus_describe)
    }


    override fun functionLottieDuration(): Long {
        return 5000
    }


    override fun startResult() {
        val intent=Intent(this,ResultActivity::class.java)
        intent.putExtra(PageConstant.TYPE_ACTIVITY,PageConstant.VIRUS_ACTIVITY)
        // The value is 0L on every run, no matter how recently this screen was used.
        intent.putExtra(PageConstant.VALUE_ACTIVITY,0L)
        this.startActivity(intent)
        this.finish()
    }

    override fun functionLottieFolder(): String {
        return "fun_virus_lottie/image"
    }

    override fun functionLottieJson(): String {
        return "fun_virus_lottie/data.json"
    }

}
