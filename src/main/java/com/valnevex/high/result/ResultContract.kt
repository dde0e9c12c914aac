/*
 * Callbacks through which a result-screen presenter sets the screen's texts and shows or hides its
 * guide card.
 */
package com.valnevex.high.result

import android.content.Intent

import com.valnevex.base.activity.BaseContract

interface ResultContract: BaseContract {
    fun onBackTitle(title: String, content: String, desc: String)
    fun onBackGuide(isShow: Boolean, iv: Int, title: String, desc: String, intent: Intent?)
}
