/*
 * Shows the about screen with a back button, the app version and two links. The links open
 * SimpleWebActivity with the privacy policy or the user terms. All three clickable views send
 * their clicks to this activity's onClick, which dispatches on the view id.
 */
package com.valnevex.high.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.valnevex.base.activity.BaseActivity
import com.valnevex.high.R
import com.valnevex.high.app.HighApp

class AboutActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.btn_back).setOnClickListener(this)

        findViewById<View>(R.id.tv_privacy).setOnClickListener(this)
        findViewById<View>(R.id.tv_user_term).setOnClickListener(this)

        // The version gets a "v" prefix, so "1.2.0" from getVersionName shows as "v1.2.0".
        findViewById<TextView>(R.id.tv_version_name).text = "v" + HighApp.instance.getVersionName()
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.tv_privacy -> {
                // The page address and the screen title are passed under the "url" and "title"
                // keys.
                startActivity(Intent(this@AboutActivity, SimpleWebActivity::class.java).apply {
                    putExtra("url", "https://docs.example/privacy_policy.html")
                    putExtra("title", getString(R.string.privacy_policy))
                })
            }
            R.id.tv_user_term -> {
                startActivity(Intent(this@AboutActivity, SimpleWebActivity::class.java).apply {
                    putExtra("url", "https://docs.example/terms_of_use.html")
                    putExtra("title", getString(R.string.user_term))
                })
            }
        }
    }
}
