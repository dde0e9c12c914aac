package com.valnevex.high.sweep.model

/**
 * 每个选项里面的集合
 */
data class ResultItem(
        val name: String,
        val category: ScanCategory,
        val list: ArrayList<ScanItem>,
        var isCheck: Boolean
)
