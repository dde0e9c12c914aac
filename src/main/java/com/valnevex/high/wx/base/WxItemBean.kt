/*
 * Describes one file entry, or a title row, with its type code, size, modification time, optional
 * related files, child count and checked state.
 */
package com.valnevex.high.wx.base

import java.io.File
import java.util.ArrayList

data class WxItemBean(
    val type: Int,
    val file: File,
    val size: Long, // 大小
    var date: Long, //修改时间
    var affinity: ArrayList<File>? = null,
    var isTitle: Boolean = false, // 是否是标题
    var count: Int = 0, // 属于该标签下的子文件数量
    var isChecked: Boolean = true //是否选中
)
