package com.valnevex.high.main

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.valnevex.high.R

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun firstStartShowsPrivacyDialog() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dialog_privacy_explanation).visibility)
    }
}
