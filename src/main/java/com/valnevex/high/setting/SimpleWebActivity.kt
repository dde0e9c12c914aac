/*
 * Shows one web page in a WebView built in code and placed into the container layout. The "url"
 * extra is the page to load, and the activity finishes when it is empty or missing. The optional
 * "title" extra fills the title bar, which is hidden when there is no title. onDestroy detaches
 * and destroys the WebView before the activity goes away.
 */
package com.valnevex.high.setting

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.valnevex.base.activity.BaseActivity
import com.valnevex.high.R

class SimpleWebActivity : BaseActivity(), View.OnClickListener {

    private var mWebView: WebView? = null
    private var mWebSettings: WebSettings? = null

    /**
     * Link navigations are loaded into this same WebView instead of being handed to another app.
     */
    private val webClient = object: WebViewClient(){
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null) {
                view?.loadUrl(url)
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_web_view)
        val title = intent.getStringExtra("title")
        if(!TextUtils.isEmpty(title)){
            findViewById<TextView>(R.id.tv_title).text = title
        } else {
            // With no title, the whole bar is removed, including its back button.
            findViewById<LinearLayout>(R.id.layout_title_bar).visibility = View.GONE
        }

        // Created in code rather than from the layout so that onDestroy can remove it from its
        // parent and destroy it explicitly.
        mWebView = WebView(this)
        findViewById<FrameLayout>(R.id.container).addView(mWebView)
        mWebSettings = mWebView?.settings
        mWebView?.webViewClient = webClient

        val url = intent.getStringExtra("url")
        if(!TextUtils.isEmpty(url)){
            if (url != null) {
                mWebView?.loadUrl(url)
            }
        } else {
            // finish only schedules the close, so the settings and listener setup below still run.
            finish()
        }

        mWebSettings?.javaScriptEnabled = true
        mWebSettings?.javaScriptCanOpenWindowsAutomatically = true
        mWebSettings?.useWideViewPort = false

        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
    }

    /**
     * Teardown order: blank the page, stop loading, detach from the parent, clear history,
     * destroy, then drop the reference so it is not reused. super.onDestroy runs last.
     */
    override fun onDestroy() {
        if(mWebView != null){
            mWebView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            mWebView?.stopLoading()

            val parent: ViewGroup = mWebView?.parent as ViewGroup
            parent.removeView(mWebView)

            mWebView?.clearHistory()

            mWebView?.destroy()
            mWebView = null
        }
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_back -> {
                finish()
            }
        }
    }
}
