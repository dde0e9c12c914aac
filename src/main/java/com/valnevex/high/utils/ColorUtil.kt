package com.valnevex.high.utils

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Resolves color resources, using ContextCompat on API 23 and above and the older Resources call
 * below that, and builds a two-state checked/unchecked ColorStateList.
 */
object ColorUtil {
    fun getColor(context: Context, id: Int): Int {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return ContextCompat.getColor(context, id)
        }else{
            return context.resources.getColor(id)
        }
    }

    fun createColorStateList(context: Context, checkedInt:Int , normalInt:Int):ColorStateList{
        val colors = intArrayOf(ContextCompat.getColor(context, checkedInt), ContextCompat.getColor(context, normalInt))
        val states = arrayOfNulls<IntArray>(2)
        states[0] = intArrayOf(android.R.attr.state_checked)
        // States are matched in order, so the checked color is used when checked and the normal
        // color otherwise.
        states[1] = intArrayOf(-android.R.attr.state_checked)
        val colorList = ColorStateList(states, colors)
        return colorList
    }
}
