/*
 * Plays a timed three-stage scan animation, then shows a risk list or moves on to
 * PhoneCovinActivity. onCreate asks the presenter for privacy risks, system risks and installed
 * app names. The presenter answers through the contract callbacks, which fill riskList, the two
 * risk counts and virusAppRiskScanItems. initView either starts the scan at once or first plays a
 * three-second library update dialog. Each stage is a value animator whose end starts the next:
 * system (0 to 30), apps (30 to 60), privacy (60 to 100). The item lists are emptied as they are
 * shown, so a second pass would find nothing to display.
 */
package com.valnevex.high.main.function.antivirus

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valnevex.base.activity.BaseMvpActivity
import com.valnevex.high.R
import com.valnevex.high.main.function.PhoneCovinActivity
import com.valnevex.high.storage.AppStorage
import com.valnevex.high.utils.StatusBarUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScanVirusActivity : BaseMvpActivity<ScanVirusPresenter>(), View.OnClickListener, ScanVirusContract {
    private val presenter: ScanVirusPresenter = ScanVirusPresenter(this)
    /**
     * Total scan time in milliseconds. The stages take 25%, 50% and 25% of it, which is 1500, 3000
     * and 1500 ms.
     */
    private val scanTime = 6 * 1000L
    /**
     * Set by the risk callbacks. Each count is passed with the item count to getRandomRiskList,
     * whose result decides which rows get the risk icon.
     */
    private var systemRiskNum = 0
    private var privacyRiskNum = 0

    /**
     * Row labels for the system stage. showScanItem removes each entry as it shows it, so the list
     * is empty after one pass.
     */
    private val systemRiskScanItems: ArrayList<String> = arrayListOf(
        "通讯安全防护",
        "软件安全防护",
        "系统权限正常",
        "电池优化保护")
    private val privacyRiskScanItems: ArrayList<String> = arrayListOf(
        "上网环境安全",
        "支付环境安全",
        "聊天信息加密",
        "摄像头防偷窥")
    /**
     * Filled by onGetInstalledApk. The app stage reads the list on every tick, so names added
     * before a tick still appear.
     */
    private val virusAppRiskScanItems: ArrayList<String> = ArrayList()

    /**
     * Results of both risk checks together. If it is not empty when the scan ends, the risk list
     * is shown instead of leaving the screen.
     */
    private val riskList: ArrayList<AntivirusRiskBean> = ArrayList()
    private var riskListAdapter: RiskListAdapter? = null

    override fun getPresenter(): ScanVirusPresenter {
        return presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_virus)
        StatusBarUtil.changeStatusBarBg(this, Color.parseColor("#8B90FF"), true)
        // These presenter calls run before initView starts any animation. The stages read the
        // counts and lists only when each stage starts.
        getPresenter().checkPrivacyRisk()
        getPresenter().checkSystemRisk()
        getPresenter().getAllInstallAppName()
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_function_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_deal_risk).setOnClickListener(this)
        // Read before the presenter check, so the dialog shows the version that was stored when
        // the screen opened.
        val oldVirusLibVersion = AppStorage.virusLibVersion
        if (getPresenter().isLatestVirusLib()) {
            startScan()
        } else {
            updateVirusLibVersion(oldVirusLibVersion)
        }
    }

    private fun updateVirusLibVersion(oldVirusLibVersion: String) {
        findViewById<LinearLayout>(R.id.dialog_update_virus).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_virus_lib).text = oldVirusLibVersion
        // Fills the bar from 0 to its max over 3000 ms. When it ends, the success text appears;
        // 500 ms later the dialog hides and the scan starts.
        val updateProgressAnim = ObjectAnimator.ofInt(
            findViewById<ProgressBar>(R.id.update_progress),
            "progress", 0, findViewById<ProgressBar>(R.id.update_progress).max)
        updateProgressAnim.duration = 3000
        updateProgressAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<TextView>(R.id.tv_update_hint).text = getString(R.string.update_virus_lib_suc)
                GlobalScope.launch(Dispatchers.Main) {
                    delay(500)
                    findViewById<LinearLayout>(R.id.dialog_update_virus).visibility = View.GONE
                    startScan()
                }
            }
        })
        updateProgressAnim.start()
    }

    /**
     * Starts the chain. The logo spins one turn every 3 s, with no end, while the stage animators
     * run one after another.
     */
    fun startScan() {
        val logo = findViewById<ImageView>(R.id.bg_big_scanning)
        startScrollAnim(logo, 3000)
        scanSystemRisk()
    }

    private fun scanSystemRisk() {
        // ofInt with no target works as a plain value animator. The update listener writes each
        // value as the percentage.
        val valueAnimator = ObjectAnimator.ofInt(0, 30)
        valueAnimator.duration = (scanTime * 0.25).toLong()
        valueAnimator.interpolator = AccelerateInterpolator()
        valueAnimator.addUpdateListener {
            val value = it.animatedValue as Int
            findViewById<TextView>(R.id.tv_scan_progress).text = value.toString()
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                findViewById<TextView>(R.id.tv_scan_hint).text = getString(R.string.scanning_system_risk)
                // The stage duration is passed so showScanItem can split it. systemRiskNum is read
                // at this moment, so results that arrive later do not affect this stage.
                showScanItem(valueAnimator.duration, systemRiskScanItems, systemRiskNum)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                scanAppRisk()
            }
        })
        valueAnimator.start()
    }


    private fun scanAppRisk() {
        val valueAnimator = ObjectAnimator.ofInt(30, 60)
        valueAnimator.duration = (scanTime * 0.5).toLong()
        valueAnimator.interpolator = AccelerateDecelerateInterpolator()
        valueAnimator.addUpdateListener {
            val value = it.animatedValue as Int
            findViewById<TextView>(R.id.tv_scan_progress).text = value.toString()
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // This stage shows app names only. Every icon stays on safe.
                showScanAppItem(valueAnimator.duration, virusAppRiskScanItems)
                findViewById<TextView>(R.id.tv_scan_hint).text = getString(R.string.scanning_app_risk)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                scanPrivacyRisk()
            }
        })
        valueAnimator.start()
    }

    private fun scanPrivacyRisk() {
        val valueAnimator = ObjectAnimator.ofInt(60, 100)
        valueAnimator.duration = (scanTime * 0.25).toLong()
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.addUpdateListener {
            val value = it.animatedValue as Int
            findViewById<TextView>(R.id.tv_scan_progress).text = value.toString()
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                showScanItem(valueAnimator.duration, privacyRiskScanItems, privacyRiskNum)
                findViewById<TextView>(R.id.tv_scan_hint).text = getString(R.string.scanning_privacy_risk)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                onScanCompleted()
            }
        })
        valueAnimator.start()
    }

    /**
     * riskList holds the results of both checks. Any entry leads to the list page; otherwise the
     * user goes straight to the next screen.
     */
    private fun onScanCompleted() {
        if (riskList.size > 0) {
            showRiskList()
        } else {
            startAntivirusAnim()
        }
    }

    private fun showScanItem(modelTime: Long, itemList: ArrayList<String>, riskNum: Int) {
        // With an empty list nothing is shown, and this also covers a list already used up by an
        // earlier pass.
        if (itemList.size <= 0) return
        // Items are shown four per tick, so the stage time is split across the groups of four
        val itemTime = if (itemList.size > 4) {
            if (itemList.size % 4 == 0) {
                modelTime / (itemList.size / 4)
            } else {
                modelTime / ((itemList.size - itemList.size % 4) / 4 + 1)
            }
        } else {
            modelTime
        }

        // Fetched while itemList still has its full size. Each shown item takes the next Boolean,
        // so this list must be at least as long as itemList.
        val randomRiskList = getPresenter().getRandomRiskList(itemList.size, riskNum)
        // CountDownTimer calls onTick as soon as it starts and then about every itemTime, so the
        // first group of four appears at once.
        object : CountDownTimer(modelTime, itemTime) {
            override fun onTick(millisUntilFinished: Long) {
                if (itemList.size > 0) {
                    // The four rows stop spinning at 50%, 65%, 80% and 100% of itemTime, each less
                    // 250 ms, so the icons settle one after another.
                    startItemAnim(
                        findViewById(R.id.img_scan_item_state_1),
                        findViewById(R.id.tv_scan_item_name_1),
                        itemList.removeAt(0),
                        (itemTime * 0.5).toLong(),
                        randomRiskList.removeAt(0))
                }

                if (itemList.size > 0) {
                    startItemAnim(
                        findViewById(R.id.img_scan_item_state_2),
                        findViewById(R.id.tv_scan_item_name_2),
                        itemList.removeAt(0),
                        (itemTime * 0.65).toLong(),
                        randomRiskList.removeAt(0))
                }

                if (itemList.size > 0) {
                    startItemAnim(
                        findViewById(R.id.img_scan_item_state_3),
                        findViewById(R.id.tv_scan_item_name_3),
                        itemList.removeAt(0),
                        (itemTime * 0.8).toLong(),
                        randomRiskList.removeAt(0))
                }

                if (itemList.size > 0) {
                    startItemAnim(
                        findViewById(R.id.img_scan_item_state_4),
                        findViewById(R.id.tv_scan_item_name_4),
                        itemList.removeAt(0),
                        itemTime,
                        randomRiskList.removeAt(0))
                }
            }

            override fun onFinish() {

            }
        }.start()
    }

    /**
     * First resets all four icons to safe. Then, every 250 ms until the stage time runs out, it
     * replaces the four names with the next four apps. Names the ticks never reach stay in the
     * list.
     */
    private fun showScanAppItem(modelTime: Long, appList: ArrayList<String>) {
        findViewById<ImageView>(R.id.img_scan_item_state_1).setImageResource(R.mipmap.icon_safe)
        findViewById<ImageView>(R.id.img_scan_item_state_2).setImageResource(R.mipmap.icon_safe)
        findViewById<ImageView>(R.id.img_scan_item_state_3).setImageResource(R.mipmap.icon_safe)
        findViewById<ImageView>(R.id.img_scan_item_state_4).setImageResource(R.mipmap.icon_safe)

        object : CountDownTimer(modelTime, 250) {
            override fun onTick(millisUntilFinished: Long) {
                if (appList.size > 0) {
                    findViewById<TextView>(R.id.tv_scan_item_name_1).text = appList.removeAt(0)
                }

                if (appList.size > 0) {
                    findViewById<TextView>(R.id.tv_scan_item_name_2).text = appList.removeAt(0)
                }

                if (appList.size > 0) {
                    findViewById<TextView>(R.id.tv_scan_item_name_3).text = appList.removeAt(0)
                }

                if (appList.size > 0) {
                    findViewById<TextView>(R.id.tv_scan_item_name_4).text = appList.removeAt(0)
                }
            }

            override fun onFinish() {

            }
        }.start()
    }

    /**
     * Shows the name with a spinning scanning icon, then stops the spin and shows the risk or safe
     * icon. The wait is durationMillis less 250 ms. If that would not be positive, the full time
     * is used, so 250 ms waits 250 and 200 ms waits 200.
     */
    fun startItemAnim(imageView: ImageView, textView: TextView, text: String, durationMillis: Long, isRisk: Boolean = false) {
        imageView.setImageResource(R.mipmap.icon_virus_scanning)
        textView.text = text
        startScrollAnim(imageView, 500)
        GlobalScope.launch(Dispatchers.Main) {
            if (durationMillis - 250 > 0) {
                delay(durationMillis - 250)
            } else {
                delay(durationMillis)
            }
            imageView.clearAnimation()
            if (isRisk) {
                imageView.setImageResource(R.mipmap.icon_risk)
            } else {
                imageView.setImageResource(R.mipmap.icon_safe)
            }
        }
    }


    /**
     * Turns the view a full circle about its centre at constant speed. It repeats until
     * clearAnimation is called on the view.
     */
    private fun startScrollAnim(view: View, duration: Long) {
        val rotateAnimation =
            RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = duration
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.repeatCount = Animation.INFINITE
        view.startAnimation(rotateAnimation)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_function_back -> {
                onBackPressed()
            }
            // Clears the clipboard through the presenter, then leaves the same way a scan with no
            // risks does.
            R.id.btn_deal_risk -> {
                getPresenter().clearClipboard()
                startAntivirusAnim()
            }
        }
    }

    /**
     * Names are appended, so a repeated report would add duplicates.
     */
    override fun onGetInstalledApk(list: List<String>) {
        virusAppRiskScanItems.addAll(list)
    }

    /**
     * Both risk callbacks append to the same riskList, while the counts are kept separately so
     * each stage gets its own number.
     */
    override fun onCheckSystemRiskCompleted(riskList: ArrayList<AntivirusRiskBean>) {
        systemRiskNum = riskList.size
        this.riskList.addAll(riskList)
    }

    override fun onCheckPrivacyRiskCompleted(riskList: ArrayList<AntivirusRiskBean>) {
        privacyRiskNum = riskList.size
        this.riskList.addAll(riskList)
    }

    /**
     * Shows the overlay page with the total count in its title and binds a new adapter to
     * riskList.
     */
    private fun showRiskList() {
        findViewById<View>(R.id.page_risk_list).visibility = View.VISIBLE
        val riskSize = riskList.size
        findViewById<TextView>(R.id.tv_risk_num).text = getString(R.string.antivirus_risk_title, riskSize.toString())
        riskListAdapter = RiskListAdapter(riskList)
        findViewById<RecyclerView>(R.id.list_risk).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list_risk).adapter = riskListAdapter
        riskListAdapter?.notifyDataSetChanged()
    }

    private fun startAntivirusAnim() {
        // Skips the navigation once the activity is destroyed, for example when a stage ends after
        // the screen was closed.
        if (isDestroyed) return
        startActivity(Intent(this@ScanVirusActivity, PhoneCovinActivity::class.java))
        finish()
    }
}
