/*
 * Holds one risk row's title, description and action label, plus an id matched against the three
 * companion constants to tell the risk kind.
 */
package com.valnevex.high.main.function.antivirus

class AntivirusRiskBean(
    val riskTitle: String,
    val riskContent: String,
    val riskAction: String,
    val riskId: Int
) {
    companion object {
        /**
         * 剪切板不为空
         */
        const val CLIPBOARD_IS_NOT_NULL = 1

        /**
         * 链接wifi
         */
        const val CONNECTING_WIFI = 2

        /**
         * 无需解锁手机就能使用手机痕迹
         */
        const val UNLOCKED_PHONE = 3
    }
}
