package com.valnevex.high.utils

import android.graphics.drawable.Drawable
import android.os.Build
import com.valnevex.high.app.HighApp

/**
 * Loads a drawable resource through the application context, passing a null theme on API 21 and
 * above and using the single-argument call before that.
 */
object ImageUtils {

    fun getDrawable(id: Int): Drawable{
        var drawable : Drawable
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            drawable = HighApp.context.resources.getDrawable(id, null)
        }else{
            drawable = HighApp.context.resources.getDrawable(id)
        }
        return drawable
    }
}
