package com.valnevex.high.app

import android.content.Context

import com.tencent.mmkv.MMKV
import com.valnevex.base.BaseApp

class HighApp : BaseApp() {

    companion object {

        /**
         * Casts the shared BaseApp instance; throws if another application class runs.
         */
        val instance: HighApp
            get() = baseInstance as HighApp

        val context: Context
            get() = BaseApp.context

    }

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        RetainHelper.onAppStart()

    }

}
