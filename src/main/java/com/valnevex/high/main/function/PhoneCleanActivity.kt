/*
 * Runs the clean variant of the progress screen for a fixed 4.5 s. It then posts a sticky
 * CLEAN_COMPLETE event and opens ResultActivity tagged as the clean type. The value sent depends
 * on how recently clean was last used and on the "junk_size" extra. Back presses close the screen
 * only when the launching intent allows it.
 */
package com.valnevex.high.main.function

import android.content.Intent
import android.graphics.Color
import com.valnevex.high.R
import com.valnevex.high.bus.BusTag
import com.valnevex.high.bus.BusWrapper
import com.valnevex.high.constant.PageConstant
import com.valnevex.high.result.ResultActivity
import com.valnevex.high.storage.DayResetStorage
import com.valnevex.high.utils.StatusBarUtil
import org.greenrobot.eventbus.EventBus

class PhoneCleanActivity:BaseFunctionActivity(){
    override fun setStatusBar() {
        StatusBarUtil.changeStatusBarBg(this, Color.parseColor("#000000"),true)
    }

    override fun functionName(): String {
        return resources.getString(R.string.function_clean)
    }

    override fun functionDescribe(): String {
        return resources.getString(R.string.function_clean_describe)
    }

    override fun startResult() {
        // A sticky post keeps the event on the bus, so subscribers that register after this call,
        // such as the result screen, still receive it.
        EventBus.getDefault().postSticky(BusWrapper(BusTag.CLEAN_COMPLETE,BusTag.CLEAN_COMPLETE))
        val intent=Intent(this,ResultActivity::class.java)
        intent.putExtra(PageConstant.TYPE_ACTIVITY,PageConstant.CLEAN_ACTIVITY)
        val time=System.currentTimeMillis()-DayResetStorage.getFuncUsedTime(PageConstant.CLEAN_ACTIVITY)
        // Within 15 minutes (900,000 ms) of the stored "clean" time sends 0L; otherwise it sends
        // the "junk_size" this screen was started with, or 0L if that is absent.
        if(time < 15 * 60*1000){
            intent.putExtra(PageConstant.VALUE_ACTIVITY,0L)
        }else{
            // getIntent() is called explicitly because the local val named intent hides the
            // activity's intent property.
            intent.putExtra(PageConstant.VALUE_ACTIVITY,getIntent().getLongExtra("junk_size",0L))
        }
        this.startActivity(intent)
        this.finish()
    }

    override fun functionLottieDuration(): Long {
        return 4500
    }

    override fun functionLottieFolder(): String {
        return "fun_clean_lottie/image"
    }

    override fun functionLottieJson(): String {
        return "fun_clean_lottie/data.json"
    }

    /**
     * The screen finishes only if "can_exit" was passed as true. When the extra is missing it
     * defaults to false, and the press is ignored.
     */
    override fun onBackPressed() {
        if(intent.getBooleanExtra("can_exit",false)){
            finish()
        }
    }
}
