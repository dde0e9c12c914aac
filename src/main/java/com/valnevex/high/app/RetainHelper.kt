/*
 * On each app start, compares today's local date, formatted as yyyy-MM-dd, with the last recorded
 * start date. When they differ, it records today and clears DayResetStorage.
 */
package com.valnevex.high.app

import com.valnevex.high.storage.AppStorage
import com.valnevex.high.storage.DayResetStorage

import java.text.SimpleDateFormat
import java.util.Date

object RetainHelper {

    /**
     *App启动时运行
     */
    fun onAppStart() {
        checkNewDate()

    }

    /**
     *进入新的一天时执行
     */
    private fun onNewDate(currentDate: String) {
        AppStorage.lastStartDate = currentDate

        //时间重置
        DayResetStorage.clear()
    }

    /**
     * 判断是否进入新的一天
     */
    private fun checkNewDate() {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val currentDate: String = simpleDateFormat.format(Date())
        // Any difference counts as a new day, including a first run or a clock set backward.
        if (currentDate != AppStorage.lastStartDate) {
            onNewDate(currentDate)
        }
    }


}
