package com.valnevex.high.utils

import java.text.DecimalFormat

/**
 * Converts a byte count into a value with one decimal and a unit from B, KB, MB or GB. It divides
 * by powers of 1024, and null or 0 gives "0" with B. formatSizeArray keeps the number and the unit
 * apart, while formatSize joins them.
 */
object FormatUtils {

    /**
     * 格式化单位
     *
     * @param size 大小
     * @return 当前大小及单位，如果为空，返回["0", "B"]
     */
    fun formatSizeArray(size: Long?): Array<String> {

        // With the pattern "#.0", 1536 formats as 1536 / 1024 = 1.5, giving ["1.5", "KB"]. A byte
        // count below 1024, such as 500, gives "500.0".
        val df = DecimalFormat("#.0")

        if (size == null || size == 0L) {
            return arrayOf("0", "B")
        }

        if (size < 1024) {
            val mByteSize = df.format(size.toDouble())
            return arrayOf(mByteSize, "B")
        }

        if (size < 1024 * 1024) {
            val mKbSize = df.format(size.toDouble() / 1024)
            return arrayOf(mKbSize, "KB")
        }

        if (size < 1024 * 1024 * 1024) {
            val mMbSize = df.format(size.toDouble() / (1024 * 1024))
            return arrayOf(mMbSize, "MB")
        }

        val mGbSize = df.format(size.toDouble() / (1024 * 1024 * 1024))
        return arrayOf(mGbSize, "GB")

    }

    /**
     * 格式化单位
     *
     * @param size 大小
     * @return 当前大小，如果为空，返回"0B"
     */
    fun formatSize(size: Long?): String {

        val df = DecimalFormat("#.0")

        if (size == null || size == 0L) {
            return "0B"
        }

        if (size < 1024) {
            val mByteSize = df.format(size.toDouble())
            return "${mByteSize}B"
        }

        if (size < 1024 * 1024) {
            val mKbSize = df.format(size.toDouble() / 1024)
            return "${mKbSize}KB"
        }

        if (size < 1024 * 1024 * 1024) {
            val mMbSize = df.format(size.toDouble() / (1024 * 1024))
            return "${mMbSize}MB"
        }

        // Anything of 1024^3 bytes or more is shown in GB, so 3 × 1024^3 gives "3.0GB".
        val mGbSize = df.format(size.toDouble() / (1024 * 1024 * 1024))
        return "${mGbSize}GB"

    }
}
