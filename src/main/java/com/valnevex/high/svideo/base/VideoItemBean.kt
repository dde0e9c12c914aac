package com.valnevex.high.svideo.base

import android.graphics.drawable.Drawable

import java.io.File

/**
 * One short-video app whose cache was found; cacheDir is what a clean deletes.
 */
class VideoItemBean(
    val name: String,
    val size: Long?,
    val icon: Drawable?,
    val cacheDir: File,
    var isChecked: Boolean = true
)
