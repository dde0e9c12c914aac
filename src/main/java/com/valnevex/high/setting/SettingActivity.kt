/*
 * Settings menu screen that routes taps to the about screen or the feedback screen, shows a
 * latest-version toast for the update item, and closes itself on back.
 */
package com.valnevex.high.setting

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.valnevex.base.activity.BaseActivity
import com.valnevex.high.R
import com.valnevex.high.app.HighApp

import es.dmoral.toasty.Toasty

class SettingActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.item_about_us).setOnClickListener(this)
        findViewById<View>(R.id.item_feed_back).setOnClickListener(this)
        findViewById<View>(R.id.item_check_update).setOnClickListener(this)
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
    }

    /**
     * Each menu row opens its screen as a new activity on top, so back from there returns here.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.item_about_us -> {
                startActivity(Intent(this, AboutActivity::class.java))
            }
            R.id.item_feed_back -> {
                startActivity(Intent(this, FeedBackActivity::class.java))
            }
            // No version lookup happens here. The item always shows the same latest-version
            // message.
            R.id.item_check_update -> {
                Toasty.normal(HighApp.context, getString(R.string.latest_version_hint)).show()
            }
        }
    }


}
