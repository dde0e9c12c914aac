/*
 * Runs the launch screen as a queue of named steps that executeSplashStep takes one at a time from
 * the front of splashStepList. A step either finishes at once and calls on to the next, or shows
 * UI and waits. The privacy dialog resumes through the agree button, the permission request
 * through onRequestPermissionsResult, and the progress animation through its end listener. onStop
 * marks the screen as left so the next step is held, and onResume runs it again. When the queue is
 * empty the activity opens MainActivity and finishes.
 */
package com.valnevex.high.main

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.valnevex.base.activity.BaseActivity
import com.valnevex.high.R
import com.valnevex.high.setting.SimpleWebActivity
import com.valnevex.high.storage.AppStorage
import com.valnevex.high.utils.ColorUtil

class SplashActivity : BaseActivity(), View.OnClickListener {
    companion object {
        private const val TAG = "SplashLog"
        private const val SPLASH_PERMS_REQUEST_CODE = 10001
        private const val WALLPAPER_REQUEST_CODE = 20000
        private const val STEP_PRIVACY_DESCRIPTION = "step_privacy_description"
        private const val STEP_REQUEST_PERM = "step_request_perm"
        private const val STEP_SPLASH_AD = "step_splash_ad"

        private const val STEP_SET_WALLPAPER = "step_set_wallpaper"

        private const val STEP_REQUEST_NOTIFY_OPPO_11 = "step_request_notify_oppo_11"

        private const val STEP_GET_NET_CONFIG = "step_get_net_config"
    }

    /**
     * Only these three steps are queued, in the order privacy, permissions, then the progress
     * animation; the other step constants are not in this list.
     */
    private val splashStepList =
        arrayListOf(STEP_PRIVACY_DESCRIPTION, STEP_REQUEST_PERM, STEP_SPLASH_AD)
    /**
     * Holds the permissions asked for at launch; requestSplashPerm adds to it and converts it to
     * an array.
     */
    private val splashPerms = ArrayList<String>()
    private var adLoadingAnim: ValueAnimator? = null
    /**
     * Set in onStop and cleared in onResume.
     */
    private var isQuitSplash = false//是否已退出启动页
    /**
     * Set by executeSplashStep when it meets isQuitSplash, and read and cleared by onResume.
     */
    private var isStopStepOnQuitSplash = false//是否因退出启动页而中断步骤

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        executeSplashStep()
    }

    /**
     * Also runs on first display, but isQuitSplash is false then, so only a return after onStop
     * can resume a held step.
     */
    override fun onResume() {
        super.onResume()
        if (isQuitSplash) {
            isQuitSplash = false
            if (isStopStepOnQuitSplash) {
                Log.i(TAG, "回到启动页 继续执行之前因为退出启动页中断的步骤")
                isStopStepOnQuitSplash = false
                executeSplashStep()
            }
        }
    }


    /**
     * The isQuitSplash check comes before removeAt, so a step reached while stopped stays at the
     * front of the queue. Steps with nothing to show call back in at once, so several steps can
     * run in one call chain. Trace with the default list: PRIVACY is removed, and if the dialog
     * shows, the chain waits for btn_agree. PERM is removed next, and if a request is made the
     * chain waits for its result. AD starts the animation, and when it ends the list is empty and
     * skipSplash runs.
     */
    private fun executeSplashStep() {
        if (isQuitSplash) {
            Log.i(TAG, "即将执行下一步 但因为退出启动页 所以步骤中断")
            isStopStepOnQuitSplash = true
            return
        }
        if (splashStepList.isEmpty()) {
            Log.i(TAG, "启动页步骤已走完")
            skipSplash()
            return
        }
        val step = splashStepList.removeAt(0)
        Log.i(TAG, "当前执行步骤-->$step")
        when (step) {
            // These steps do nothing here and pass straight on to the next one.
            STEP_SET_WALLPAPER -> {
                executeSplashStep()
            }

            // showPrivacyExplanation returns true only when it shows the dialog; the next step
            // then waits for btn_agree.
            STEP_PRIVACY_DESCRIPTION -> if (!showPrivacyExplanation()) {
                executeSplashStep()
            }

            STEP_REQUEST_NOTIFY_OPPO_11 -> executeSplashStep()
            STEP_GET_NET_CONFIG -> executeSplashStep()
            STEP_REQUEST_PERM -> {
                if (!requestSplashPerm()) {
                    executeSplashStep()
                }
            }

            // The animation's end listener, not this branch, moves on to the next step.
            STEP_SPLASH_AD -> playAdLoadingAnim()
        }
    }

    /**
     * Handles the four privacy dialog buttons. Only btn_agree moves the step chain on, and its
     * choice is saved in AppStorage, so showPrivacyExplanation skips the dialog later.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_agree -> {
                AppStorage.isAcceptPrivacyProtocolAndTerms = true
                findViewById<View>(R.id.dialog_privacy_explanation).visibility = View.GONE
                executeSplashStep()
            }

            // Disagree and stay switch between two panels inside the same dialog without leaving
            // the privacy step.
            R.id.btn_disagree -> {
                findViewById<ConstraintLayout>(R.id.content_privacy).visibility = View.GONE
                findViewById<LinearLayout>(R.id.content_privacy_stay).visibility = View.VISIBLE
            }

            R.id.btn_stay -> {
                findViewById<ConstraintLayout>(R.id.content_privacy).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.content_privacy_stay).visibility = View.GONE
            }

            R.id.btn_quit -> {
                finish()
            }
        }
    }

    /**
     * Shows the dialog only when the terms are not yet accepted and AppStorage reports a first
     * start; the result tells executeSplashStep whether to wait.
     */
    private fun showPrivacyExplanation(): Boolean {
        if (AppStorage.isAcceptPrivacyProtocolAndTerms) {
            Log.i(TAG, "隐私权限说明 已接受 不展示")
            return false
        } else {
            if (!AppStorage.isFirstStart) {
                Log.i(TAG, "隐私权限说明 非首次启动 不展示")
                return false
            }
            showPrivacyExplanationView()
            return true
        }
    }

    /**
     * Builds the hint text with two clickable, colored ranges. Each range opens SimpleWebActivity
     * with a url and a title extra.
     */
    private fun showPrivacyExplanationView() {
        val privacyString = SpannableString(getString(R.string.text_privacy_hint))
        val clickableSpanUserTerm = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@SplashActivity, SimpleWebActivity::class.java).apply {
                    putExtra(
                        "url",
                        "https://pages.service.example/terms_of_use.html"
                    )
                    putExtra("title", getString(R.string.user_term))
                })
                Log.i(TAG, "点击用户协议")
            }
        }
        // The range starts where the literal phrase is found in the hint and covers its four
        // characters. The string resource must contain the phrase exactly, or indexOf gives -1 as
        // the start.
        privacyString.setSpan(
            clickableSpanUserTerm,
            privacyString.indexOf("用户协议"),
            privacyString.indexOf("用户协议") + 4,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val clickableSpanPrivacyPolicy = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@SplashActivity, SimpleWebActivity::class.java).apply {
                    putExtra(
                        "url",
                        "https://pages.service.example/privacy_policy.html"
                    )
                    putExtra("title", getString(R.string.privacy_policy))
                })
                Log.i(TAG, "点击隐私政策")
            }
        }
        privacyString.setSpan(
            clickableSpanPrivacyPolicy,
            privacyString.indexOf("隐私政策"),
            privacyString.indexOf("隐私政策") + 4,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        privacyString.setSpan(
            ForegroundColorSpan(ColorUtil.getColor(this, R.color.color_676DFF)),
            privacyString.indexOf("用户协议"),
            privacyString.indexOf("用户协议") + 4,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        privacyString.setSpan(
            ForegroundColorSpan(ColorUtil.getColor(this, R.color.color_676DFF)),
            privacyString.indexOf("隐私政策"),
            privacyString.indexOf("隐私政策") + 4,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is what passes taps on the ClickableSpans to their onClick.
        findViewById<TextView>(R.id.tv_privacy_hint).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_privacy_hint).text = privacyString
        findViewById<TextView>(R.id.tv_welcome).text =
            getString(R.string.welcome_title, getString(R.string.app_name))
        findViewById<TextView>(R.id.btn_agree).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_disagree).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_quit).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_stay).setOnClickListener(this)
        findViewById<View>(R.id.dialog_privacy_explanation).visibility = View.VISIBLE
        Log.i(TAG, "隐私权限说明 展示完毕")
    }


    /**
     * 启动页动态权限请求
     * @return true 如果要请求权限 false 如果跳过权限请求
     */
    private fun requestSplashPerm(): Boolean {
        splashPerms.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        splashPerms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val perms = splashPerms.toTypedArray()
        // Both early returns give false, so executeSplashStep moves straight on; before API 23
        // there are no runtime permission requests.
        if (hasAllPermissions(perms)) {
            Log.i(TAG, "已经获得所有权限 不再请求")
            return false
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.i(TAG, "SDK版本小于Android M 不需要请求")
            return false
        }
        // Uses SPLASH_PERMS_REQUEST_CODE, which onRequestPermissionsResult checks before it
        // resumes the steps.
        requestPermissions(splashPerms.toTypedArray(), SPLASH_PERMS_REQUEST_CODE)
        return true
    }

    /**
     * 是否已经获得了所有的权限
     */
    private fun hasAllPermissions(permissions: Array<String>): Boolean {
        // An empty array gives true; the first permission that is not granted gives false.
        for (i in permissions.indices) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permissions[i]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    private fun skipSplash() {
        // Does not start MainActivity once the activity is destroyed.
        if (isDestroyed) {
            return
        }
        Log.i(TAG, "结束启动页")
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash screen from the back stack, so pressing back from
        // MainActivity does not return to it.
        finish()
    }

    override fun onStop() {
        super.onStop()
        Log.i(TAG, "onStop")
        // From here, the next step executeSplashStep reaches is held until onResume.
        isQuitSplash = true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == SPLASH_PERMS_REQUEST_CODE) {
            Log.i(TAG, "启动页权限请求完毕")
            // The chain goes on whether or not the permissions were granted.
            executeSplashStep()
            for (i in permissions.indices) {
                when (permissions[i]) {
                    Manifest.permission.READ_PHONE_STATE -> {
                        val result = grantResults[i]
                    }

                    Manifest.permission.ACCESS_FINE_LOCATION -> {
                        val result = grantResults[i]
                    }

                    Manifest.permission.READ_EXTERNAL_STORAGE -> {
                        val result = grantResults[i]
                    }
                }
            }
        }
    }

    /**
     * Animates the progress bar from 0 to its max over 2000 ms, then moves to the next step.
     */
    private fun playAdLoadingAnim() {
        adLoadingAnim = null
        adLoadingAnim = ObjectAnimator.ofInt(
            findViewById<ProgressBar>(R.id.splash_ad_progress),
            "progress",
            0,
            findViewById<ProgressBar>(R.id.splash_ad_progress).max
        )
        if (adLoadingAnim == null) {
            return
        }
        adLoadingAnim?.apply {
            duration = 2000L
            addListener(object : AnimatorListenerAdapter() {
                //是否取消加载动画
                var isAnimCanceled = false
                // An animator calls onAnimationEnd after a cancel too, so this flag lets the end
                // handler know it was cancelled.
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    isAnimCanceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // After a cancel the progress layout stays visible, but the step chain still
                    // continues.
                    if (!isAnimCanceled) {
                        findViewById<LinearLayout>(R.id.layout_ad_progress).visibility = View.GONE
                    }
                    executeSplashStep()
                }
            })
            // The layout is made visible before start so the bar shows while it fills.
            findViewById<LinearLayout>(R.id.layout_ad_progress).visibility = View.VISIBLE
            start()
        }
    }
}
