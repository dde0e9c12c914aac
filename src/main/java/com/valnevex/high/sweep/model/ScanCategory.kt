/*
 * Names the kinds of item a scan can produce, and each kind carries a lowercase key that toString
 * returns.
 */
package com.valnevex.high.sweep.model

/**
 * 元素类型
 */
enum class ScanCategory(private var category: String) {
    CATEGORY_CACHE("category_cache"),   // apk 缓存类
    CATEGORY_APK("category_apk"),// apk 文件类
    CATEGORY_PROCESS("category_process"),// 内存进程类
    CATEGORY_JUNK("category_junk"), // 垃圾文件
    CATEGORY_RESIDUAL("category_residual"), // 残留
    CATEGORY_LARGE_FILE("category_large_file"), // 大文件
    CATEGORY_OTHER("category_other");   // 其他类

    companion object {
        fun getEnum(value: String): ScanCategory {
            // valueOf matches constant names such as "CATEGORY_APK", not the lowercase keys, and
            // throws IllegalArgumentException for an unknown name.
            return ScanCategory.valueOf(value)
        }
    }

    override fun toString(): String {
        return category
    }
}
