/*
 * Runs a scan of four cleanable categories (junk, emoji, other, moments) through WxHelper, which
 * reports sizes back through the WxListener callbacks implemented here. Each category callback
 * animates its size label, and an empty category is unchecked and its checkbox disabled;
 * onAllFinish animates the total and enables the clean button when there is something to clean.
 * The four checkbox flags in selectedList are shared by the callbacks, the click handler and
 * onSelectedUI. Pressing clean shows an overlay, plays lav_clean and calls the clean method for
 * each selected category. The end of lav_clean swaps to the pre-result view and plays
 * lav_complete, whose end opens ResultActivity with the scanned total.
 */
package com.valnevex.high.wx.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.valnevex.base.activity.BaseActivity
import com.valnevex.high.R
import com.valnevex.high.app.HighApp
import com.valnevex.high.constant.PageConstant
import com.valnevex.high.result.ResultActivity
import com.valnevex.high.utils.ColorUtil
import com.valnevex.high.utils.FormatUtils
import com.valnevex.high.utils.StatusBarUtil
import com.valnevex.high.wx.base.WxHelper
import com.valnevex.high.wx.base.WxItemBean
import com.valnevex.high.wx.base.WxListener

/**
 * Acts as its own click listener for every clickable view and as the WxListener that receives scan
 * results.
 */
class WxCleanActivity : BaseActivity(), WxListener, View.OnClickListener {

    private val TAG = "WxCleanActivity"
    /**
     * Index 0 is junk, 1 emoji, 2 other and 3 moments; the clean loop in onClick relies on this
     * same order. All four start checked.
     */
    private val selectedList = mutableListOf(true,true,true,true)
    private var wxHelper: WxHelper? = null
    /**
     * Holds the total from onAllFinish and is sent to ResultActivity; it stays 0 if that callback
     * has not run.
     */
    private var mTotal:Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx_clean)
        StatusBarUtil.changeStatusBarBg(this, Color.parseColor("#000000"), true)
        // Views and listeners are set up before initData starts the scan, so the scan callbacks
        // find their views ready.
        initView()
        initData()
    }

    private fun initData() {
        initAnim()
        // The activity is passed to WxHelper, and the scan starts immediately after the helper is
        // built.
        wxHelper = WxHelper(this)
        wxHelper?.onStartScan()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "微信清理"
        // Lottie's repeatCount of 1 plays the completion animation twice, so its end listener
        // fires only after the second play.
        findViewById<LottieAnimationView>(R.id.lav_complete).repeatCount = 1
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_title).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_emoji_select).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_junk_select).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_other_select).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_moments_select).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_clean_wx).setOnClickListener(this)
        findViewById<LottieAnimationView>(R.id.lav_clean).addAnimatorListener(object :
            AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // The progress bar and its percentage text start together with the cleaning
                // animation but run on their own fixed 5-second timer.
                updateProgress()
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                //动画结束操作
                StatusBarUtil.changeStatusBarBg(this@WxCleanActivity, Color.parseColor("#8B90FF"), true)
                findViewById<TextView>(R.id.tv_pre_result_title).text = "已清理"
                findViewById<TextView>(R.id.tv_pre_result_desc).text = "定期清理手机更流畅"
                findViewById<LottieAnimationView>(R.id.lav_clean).cancelAnimation()
                findViewById<ConstraintLayout>(R.id.csl_clean).visibility = View.GONE
                // Hides the cleaning overlay and shows the pre-result panel before the completion
                // animation plays inside it.
                findViewById<View>(R.id.pre_result).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.lav_complete).playAnimation()

            }
        })
        findViewById<LottieAnimationView>(R.id.lav_complete).addAnimatorListener(object :AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Tells ResultActivity which screen it came from and passes the scanned byte
                // total.
                val intent = Intent(this@WxCleanActivity, ResultActivity::class.java)
                intent.putExtra(PageConstant.TYPE_ACTIVITY, PageConstant.WX_CLEAN_ACTIVITY)
                intent.putExtra(PageConstant.VALUE_ACTIVITY, mTotal)
                startActivity(intent)
                // Finishing here means Back from the result page does not return to this screen.
                finish()
            }


        })

    }


    private fun updateProgress() {
        val duration = 5000L
        // Animates the bar's progress from 0 up to its own max, so the end point follows whatever
        // max the layout sets.
        val animation = ObjectAnimator.ofInt(
            findViewById<ProgressBar>(R.id.pb_function_progress),
            "progress",
            0,
            findViewById<ProgressBar>(R.id.pb_function_progress).max
        )

        animation.duration = duration
        animation.addUpdateListener { valueAnimator ->

            val value = valueAnimator.animatedValue


            if (value is Int) {
                // Integer division by 10 truncates, so if max were 1000, a progress of 537 would
                // display "53".
                findViewById<TextView>(R.id.tv_function_value).text = "${value /10}"
            }
        }
        animation.start()
    }

    override fun onProgress(size: Long) {


    }

    override fun onJunkFinish(junkList: ArrayList<WxItemBean>) {
        // The size is null if wxHelper is null; that nullable value goes straight into
        // formatSizeArray.
        val size = wxHelper?.getSize(junkList)
        Log.i(TAG, "onJunkFinish: $size")
        val sizeArr = FormatUtils.formatSizeArray(size)
        // formatSizeArray returns the number as text in slot 0, which must parse with toFloat, and
        // the unit in slot 1.
        onAnim(findViewById(R.id.tv_junk_size),sizeArr[0].toFloat(),sizeArr[1])
        // An empty category is shown unchecked, left out of the selection, and its checkbox stops
        // taking clicks.
        if (junkList.size == 0) {
            findViewById<ImageView>(R.id.iv_junk_select).setImageResource(R.mipmap.ic_unchecked)
            findViewById<ImageView>(R.id.iv_junk_select).isClickable = false
            selectedList[0] = false
        }

    }

    override fun onEmojiFinish(emojiList: ArrayList<WxItemBean>) {
        val size = wxHelper?.getSize(emojiList)
        Log.i(TAG, "onEmojiFinish: $size")
        val sizeArr = FormatUtils.formatSizeArray(size)
        onAnim(findViewById(R.id.tv_emoji_size),sizeArr[0].toFloat(),sizeArr[1])
        if (emojiList.size == 0) {
            findViewById<ImageView>(R.id.iv_emoji_select).setImageResource(R.mipmap.ic_unchecked)
            findViewById<ImageView>(R.id.iv_emoji_select).isClickable = false
            selectedList[1] = false
        }
    }

    override fun onOtherCacheFinish(otherList: ArrayList<WxItemBean>) {
        val size = wxHelper?.getSize(otherList)
        Log.i(TAG, "onOtherCacheFinish: $size")
        val sizeArr = FormatUtils.formatSizeArray(size)
        onAnim(findViewById(R.id.tv_other_size),sizeArr[0].toFloat(),sizeArr[1])
        if (otherList.size == 0) {
            findViewById<ImageView>(R.id.iv_other_select).setImageResource(R.mipmap.ic_unchecked)
            findViewById<ImageView>(R.id.iv_other_select).isClickable = false
            selectedList[2] = false
        }


    }

    override fun onMomentsCacheFinish(momentsList: ArrayList<WxItemBean>) {
        val size = wxHelper?.getSize(momentsList)
        Log.i(TAG, "onMomentsCacheFinish: $size")
        val sizeArr = FormatUtils.formatSizeArray(size)
        onAnim(findViewById(R.id.tv_moments_size),sizeArr[0].toFloat(),sizeArr[1])
        if (momentsList.size == 0) {
            findViewById<ImageView>(R.id.iv_moments_select).setImageResource(R.mipmap.ic_unchecked)
            findViewById<ImageView>(R.id.iv_moments_select).isClickable = false
            selectedList[3] = false
        }
    }

    override fun onAllFinish(size: Long) {
        // The total label animates the formatted number, while mTotal keeps the raw byte count for
        // the result page.
        val sizeArr = FormatUtils.formatSizeArray(size)
        mTotal = size
        onAnimTotal(sizeArr[0].toFloat(),sizeArr[1])
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_title -> {
                finish()
            }
            R.id.iv_back -> {
                finish()
            }
            // A checkbox is only toggled while it is still clickable, because the scan callbacks
            // disable the checkbox of an empty category.
            R.id.iv_junk_select -> {
                selectedList[0] = !selectedList[0]
                onSelectedUI(selectedList[0],findViewById(R.id.iv_junk_select))
            }
            R.id.iv_emoji_select -> {
                selectedList[1] = !selectedList[1]
                onSelectedUI(selectedList[1],findViewById(R.id.iv_emoji_select))

            }
            R.id.iv_other_select -> {
                selectedList[2] = !selectedList[2]
                onSelectedUI(selectedList[2],findViewById(R.id.iv_other_select))

            }

            R.id.iv_moments_select -> {
                selectedList[3] = !selectedList[3]
                onSelectedUI(selectedList[3],findViewById(R.id.iv_moments_select))

            }
            R.id.tv_clean_wx -> {
                StatusBarUtil.changeStatusBarBg(this, Color.parseColor("#3CAE85"), true)
                findViewById<ConstraintLayout>(R.id.csl_clean).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.lav_clean).playAnimation()

                // Only indexes whose flag is true reach the when block, so unchecked categories
                // are never cleaned. Index order follows selectedList.
                for ((index, selected) in selectedList.withIndex()) {
                    if (!selected) continue
                    when (index) {
                        0 -> {
                            wxHelper?.cleanJunk()
                        }
                        1 -> {
                            wxHelper?.cleanEmoji()}
                        2 -> {wxHelper?.cleanOther()}
                        3 -> {wxHelper?.cleanMoments()}
                        else -> {
                        }
                    }
                }
            }
        }

    }

    /**
     * Updates one checkbox icon, then recomputes the clean button from all four flags, not just
     * the one that changed.
     */
    private fun onSelectedUI(selected: Boolean,iv:ImageView) {
        if (selected) {
            iv.setImageResource(R.mipmap.ic_checked)
        } else {
            iv.setImageResource(R.mipmap.ic_unchecked)
        }

        val newList = selectedList.filter {
            it
        }
        // For example, if only emoji was checked and the user unchecks it, no flag is true, so the
        // button shows the "no item selected" text and stops taking clicks.
        if (newList.isEmpty()) {
            findViewById<TextView>(R.id.tv_clean_wx).text = "没有选择清理项"
            findViewById<TextView>(R.id.tv_clean_wx).isClickable = false
        }else {
            findViewById<TextView>(R.id.tv_clean_wx).isClickable = true
            findViewById<TextView>(R.id.tv_clean_wx).text  = "安全清理"

        }
    }

    private fun onAnimTotal(size: Float,unit:String) {
        // The total count-up runs for 2 seconds, twice as long as the per-category animations.
        val animator: ValueAnimator = ObjectAnimator.ofFloat(0f, size) ?: return
        animator.duration = 2000L
        animator.interpolator = AccelerateInterpolator()
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            findViewById<TextView>(R.id.tv_total_size).text = String.format("%.1f", value)
            // The unit goes in its own label, unlike onAnim, which joins the number and unit in
            // one string.
            findViewById<TextView>(R.id.tv_total_unit).text = unit

        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Compares the formatted number passed in, not the raw byte total, to decide
                // whether anything was found.
                if (size == 0f) {
                    findViewById<TextView>(R.id.tv_clean_wx).text = "未扫描到垃圾"
                    findViewById<TextView>(R.id.tv_clean_wx).isClickable = false
                }else {
                    findViewById<TextView>(R.id.tv_clean_wx).isClickable = true
                    findViewById<TextView>(R.id.tv_clean_wx).text  = "安全清理"
                    // A non-empty scan also restyles the button with white text and the clean
                    // background; the empty branch leaves its style unchanged.
                    findViewById<TextView>(R.id.tv_clean_wx).setTextColor(ColorUtil.getColor(HighApp.context,R.color.white))
                    findViewById<TextView>(R.id.tv_clean_wx).setBackgroundResource(R.drawable.bg_video_clean_btn)
                }
            }
        })
        animator.start()
    }

    /**
     * Counts a category label up from 0 to its size over 1 second. The accelerate interpolator
     * makes the count speed up toward the end.
     */
    private fun onAnim(tv: TextView,size: Float,unit: String) {
        val animator: ValueAnimator = ObjectAnimator.ofFloat(0f, size) ?: return
        animator.duration = 1000L
        animator.interpolator = AccelerateInterpolator()
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            // Formats to one decimal and appends the unit with no space, so 12.34 with unit "MB"
            // would end as "12.3MB".
            tv.text = String.format("%.1f", value) + unit
        }
        animator.start()

    }

    private fun initAnim() {
        // The two colors are animated as packed ARGB ints. Without the ArgbEvaluator set below,
        // the packed values would be interpolated as plain numbers and give wrong in-between
        // colors.
        val animator: ValueAnimator? = ValueAnimator.ofInt(
            ColorUtil.getColor(this, R.color.color_0CB17C),
            ColorUtil.getColor(this, R.color.color_FF7557)
        )
        animator?.addUpdateListener { valueAnimator ->
            findViewById<ImageView>(R.id.iv_header).setBackgroundColor(valueAnimator.animatedValue as Int)
        }
        animator?.duration = 3000L
        animator?.setEvaluator(ArgbEvaluator())
        animator?.interpolator = LinearInterpolator()
        // Runs once for 3 seconds, changing the header background from the first color to the
        // second at a steady rate.
        animator?.start()

    }



}
