/*
 * Runs the short-video cleanup screen. It starts a scan animation and a VideoHelper scan together,
 * and onAllFinish fills mData and the total size. When the scan animation ends, an empty list goes
 * straight to the clean animation; otherwise the list stays until the clean button calls clean and
 * plays it. The clean animation drives a percent counter, then shows a summary and a completion
 * animation, whose end opens ResultActivity and closes this screen.
 */
package com.valnevex.high.svideo.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.content.Intent
import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import com.valnevex.base.activity.BaseActivity
import com.valnevex.high.R
import com.valnevex.high.constant.PageConstant
import com.valnevex.high.result.ResultActivity
import com.valnevex.high.svideo.base.VideoHelper
import com.valnevex.high.svideo.base.VideoItemBean
import com.valnevex.high.svideo.base.VideoListener
import com.valnevex.high.utils.FormatUtils
import com.valnevex.high.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_video_clean.*

/**
 * 功 能：短视频清理页面
 */
class VideoCleanActivity : BaseActivity(), VideoListener, View.OnClickListener {
    // Built on mData, which onAllFinish and the item click handler change before they notify it.
    private var mAdapter: VideoCleanAdapter? = null
    private var videoHelper: VideoHelper? = null
    // Holds only the items with a positive size; the click handler toggles their isChecked flags,
    // and the clean button passes the whole list to clean.
    private val mData = mutableListOf<VideoItemBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_clean)
        StatusBarUtil.changeStatusBarBg(this, Color.parseColor("#000000"), open = true)
        initView()
        initData()
    }

    private fun initView() {
        tv_title.text = "短视频清理"
        recycler_view.layoutManager = LinearLayoutManager(this)
        mAdapter = VideoCleanAdapter(mData)
        recycler_view.adapter = mAdapter
        initListener()
        // Sets the repeats of the completion animation, whose end listener opens the result page.
        lav_complete.repeatCount = 1
        // The branch at the end of this animation reads mData as it stands at that moment.
        lav_scan.playAnimation()
    }

    private fun initListener() {
        iv_back.setOnClickListener(this)
        tv_title.setOnClickListener(this)
        tv_clean_video.setOnClickListener(this)

        lav_scan.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                csl_scan.visibility = View.GONE
                // With items found, the scan view is hidden and the list stays up with a red
                // status bar until the user presses clean; with none, the clean animation plays
                // without calling clean.
                if (mData.size!=0){
                    StatusBarUtil.changeStatusBarBg(this@VideoCleanActivity, Color.parseColor("#FE5454"), open = true)
                }else{
                    csl_clean.visibility = View.VISIBLE
                    lav_clean.playAnimation()
                }
            }
        })

        lav_clean.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // Starts the percent counter together with the clean animation.
                onAnim()
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                tv_pre_result_title.text = "视频垃圾已清理"
                tv_pre_result_desc.text = "视频垃圾也会占用手机内存"
                StatusBarUtil.changeStatusBarBg(this@VideoCleanActivity, Color.parseColor("#8B90FF"), open = true)
                // Stops the clean animation before hiding its container and showing the summary.
                lav_clean.cancelAnimation()
                csl_clean.visibility = View.GONE
                pre_result.visibility = View.VISIBLE
                lav_complete.playAnimation()
            }
        })
        lav_complete.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Opens the result page tagged with this screen's type, and finish removes this
                // screen from the back stack.
                val intent = Intent(this@VideoCleanActivity,ResultActivity::class.java)
                intent.putExtra(PageConstant.TYPE_ACTIVITY, PageConstant.VIDEO_CLEAN_ACTIVITY)
                startActivity(intent)
                finish()
            }
        })
    }

    // Replaces the list contents each time. Null data leaves the list empty, and items with a null
    // or zero size are dropped: sizes 0, null and 2048 leave one row. The total is shown as passed
    // in, not summed from the kept items; formatSizeArray gives the number at index 0 and the unit
    // at index 1.
    override fun onAllFinish(data: List<VideoItemBean>?, total: Long) {
        mData.clear()
        data?.filter {
            it.size != null && it.size > 0L
        }?.let { mData.addAll(it) }
        mAdapter?.notifyDataSetChanged()
        val sizeStr = FormatUtils.formatSizeArray(total)
        tv_total_size.text = sizeStr[0]
        tv_total_unit.text = sizeStr[1]
    }

    private fun initData() {
        // The helper gets this activity, which implements VideoListener through onAllFinish.
        videoHelper = VideoHelper(this@VideoCleanActivity)
        videoHelper?.onStartScan()
        // Flips the tapped item's flag and redraws only that row.
        mAdapter?.setOnItemClickListener { _, _, position ->
            mData[position].isChecked = !this.mData[position].isChecked
            mAdapter?.notifyItemChanged(position)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_back, R.id.tv_title -> finish()
            R.id.tv_clean_video -> {
                StatusBarUtil.changeStatusBarBg(this, Color.parseColor("#8B90FF"), open = true)
                csl_clean.visibility = View.VISIBLE
                // Passes every listed item together with its isChecked flag.
                videoHelper?.clean(mData)
                lav_clean.playAnimation()
            }
        }
    }

    private fun onAnim(){
        // Counts 0 to 99 over 5000 ms, slowly at first and then faster. It runs apart from the
        // clean work and never shows 100.
        ObjectAnimator.ofInt(0, 99).apply {
            duration = 5000
            interpolator = AccelerateInterpolator()
            addUpdateListener { a ->
                tv_clean_progress.text = "${a.animatedValue as Int}%"
            }
        }.start()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
