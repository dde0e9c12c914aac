/*
 * Shows a result screen with a tinted status bar, title and result texts, and an optional guide
 * card leading to another screen. The presenter receives the launching intent and fills the screen
 * through the two contract callbacks. The back arrow and the title both close the screen; tapping
 * the card opens its intent and then closes this one.
 */
package com.valnevex.high.result

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.valnevex.base.activity.BaseMvpActivity
import com.valnevex.high.R
import com.valnevex.high.utils.StatusBarUtil

class ResultActivity: BaseMvpActivity<ResultPresenter>(), ResultContract, View.OnClickListener {

    /**
     * Built during construction with this activity as its view; getPresenter returns this
     * instance.
     */
    private val presenter = ResultPresenter(this)

    override fun getPresenter(): ResultPresenter = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        StatusBarUtil.changeStatusBarBg(
            this,
            Color.parseColor("#8B90FF"),
            true
        )
        // Runs after setContentView because the contract callbacks the presenter can trigger look
        // up views in this layout.
        initView()
        initData()
    }

    private fun initView() {
        presenter.getIntentMsg(intent)
        presenter.getGuideItem(this, intent)
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).setOnClickListener(this)
    }

    override fun onBackTitle(title: String, content: String, desc: String) {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_result_title).text = content
        findViewById<TextView>(R.id.tv_result_desc).text = desc
    }

    /**
     * When isShow is false the card is hidden. Otherwise iv is set as an image resource, and a tap
     * on the card launches mIntent and then finishes this screen.
     */
    override fun onBackGuide(isShow: Boolean, iv: Int, title: String, desc: String, mIntent: Intent?) {
        if (isShow) {
            findViewById<ConstraintLayout>(R.id.csl_guide).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_result_item_icon).setImageResource(iv)
            findViewById<TextView>(R.id.tv_result_item_title).text = title
            findViewById<TextView>(R.id.tv_result_item_desc).text = desc
            findViewById<ConstraintLayout>(R.id.csl_guide).setOnClickListener {
                startActivity(mIntent)
                this.finish()
            }
        } else {
            findViewById<ConstraintLayout>(R.id.csl_guide).visibility = View.GONE
        }
    }

    private fun initData() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back, R.id.tv_title -> {
                this.finish()
            }
        }
    }
}
