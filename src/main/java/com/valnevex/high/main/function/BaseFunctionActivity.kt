/*
 * Shows a progress screen where a Lottie animation plays while a progress bar fills from 0 to its
 * maximum, then hands off to a result screen. Subclasses supply the title, description, Lottie
 * assets, status bar look, duration and the startResult step. The flow is fixed: onCreate sets the
 * layout, styles the status bar, and builds the views and animator. When the animator ends,
 * startResult runs unless the activity is already destroyed. The animator is kept in a field so
 * onDestroy can cancel it.
 */
package com.valnevex.high.main.function

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.valnevex.base.activity.BaseActivity
import com.valnevex.high.R

abstract class BaseFunctionActivity :BaseActivity(),View.OnClickListener{
    private var progressAnimator: Animator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setStatusBar and initView, because initView looks up every
        // view by id.
        setContentView(R.layout.activity_do_function_layout)
        setStatusBar()
        initView()
    }

    abstract fun setStatusBar()

    override fun onClick(v: View?){
        when(v?.id){
            R.id.iv_function_back->{
            }
        }
    }

    /**
     * Without a super call, a system back press does nothing here, so the screen stays until
     * startResult finishes it; subclasses may override this.
     */
    override fun onBackPressed() {
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_function_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_function).text=functionName()
        findViewById<TextView>(R.id.tv_function_describe).text=functionDescribe()
        val lottieView=findViewById<LottieAnimationView>(R.id.lav_function)
        lottieView.imageAssetsFolder = functionLottieFolder()
        lottieView.setAnimation(functionLottieJson())
        lottieView.playAnimation()
        val progressBar=findViewById<ProgressBar>(R.id.pb_function_progress)
        val valueTV=findViewById<TextView>(R.id.tv_function_value)
        // The animator runs from 0 to the bar's current max. Its duration comes from the subclass,
        // so one bar can fill in 4.5 s or in a random 5–8 s.
        val animator=ObjectAnimator.ofInt(progressBar,"progress",0,progressBar.max)
        animator.duration=functionLottieDuration()
        animator.addListener(object : AnimatorListenerAdapter() {

            var isAnimCanceled = false

            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
                isAnimCanceled = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Ending after a cancel also reaches this method. Only isDestroyed is checked, so
                // a cancel made while the activity is alive still starts the result.
                if (!isDestroyed) {
                    startResult()
                }
            }
        })
        animator.addUpdateListener {
            // The label shows progress divided by 10 with integer division. For example, a
            // progress of 537 shows "53", and a max of 1000 would end at "100".
            if(it.animatedValue is Int){
                valueTV.text=((it.animatedValue as Int)/10).toString()
            }
        }
        animator.start()
        // This is stored only after start() so that onDestroy can cancel the running animator.
        progressAnimator = animator
    }

    // Cancelled with the screen; isDestroyed is already true, so no result is started.
    override fun onDestroy() {
        super.onDestroy()
        progressAnimator?.cancel()
    }

    abstract fun functionName():String

    abstract fun functionDescribe():String

    abstract fun startResult()

    abstract fun functionLottieFolder():String

    abstract fun functionLottieJson():String
    abstract fun functionLottieDuration():Long
}
