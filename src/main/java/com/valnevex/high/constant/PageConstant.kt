/*
 * Page identifiers and the Chinese display text for each feature page. Each feature is grouped as
 * an identifier followed by its title, result content, description and guide text. Some features
 * add _INTER alternatives for content and description. FUNC_GUIDE_ACTIVITY collects the feature
 * identifiers in one ordered list.
 */
package com.valnevex.high.constant

object PageConstant {

    const val VALUE_ACTIVITY: String = "value"
    const val TYPE_ACTIVITY: String = "type"

    const val MAIN_ACTIVITY: String = "main"

    /**
     * 垃圾清理
     */
    const val CLEAN_ACTIVITY: String = "clean"
    const val CLEAN_TITLE: String = "垃圾清理"
    const val CLEAN_CONTENT: String = "已清理"
    const val CLEAN_DESC: String = "每天清理2次，释放手机空间"
    const val CLEAN_GUIDE: String = "查看手机可清理垃圾"

    /**
     * Only clean, boost, cool and battery have _INTER variants; video clean, WeChat clean and
     * virus have none.
     */
    const val CLEAN_CONTENT_INTER: String = "手机很干净"
    const val CLEAN_DESC_INTER: String = "快去体验更多功能"

    /**
     * 手机加速
     */
    const val BOOST_ACTIVITY: String = "boost"
    const val BOOST_TITLE: String = "手机加速"
    const val BOOST_CONTENT: String = "内存已优化"
    const val BOOST_DESC: String = "手机快如飞"
    const val BOOST_GUIDE: String = "一键优化手机速度"

    const val BOOST_CONTENT_INTER: String = "手机速度已达最优"
    /**
     * Same text as CLEAN_DESC_INTER.
     */
    const val BOOST_DESC_INTER: String = "快去体验更多功能"

    /**
     * 短视频清理
     */
    const val VIDEO_CLEAN_ACTIVITY: String = "video_clean"
    const val VIDEO_CLEAN_TITLE = "短视频清理"
    const val VIDEO_CLEAN_CONTENT: String = "视频垃圾已清理"
    const val VIDEO_CLEAN_DESC: String = "视频垃圾也会占用手机内存"
    const val VIDEO_CLEAN_GUIDE: String = "查看清理短视频占用内存"

    /**
     * 微信清理
     */
    const val WX_CLEAN_ACTIVITY: String = "wx_clean"
    const val WX_CLEAN_TITLE: String = "微信清理"
    /**
     * Same text as CLEAN_CONTENT.
     */
    const val WX_CLEAN_CONTENT: String = "已清理"
    const val WX_CLEAN_DESC: String = "定期清理手机更流畅"
    const val WX_CLEAN_GUIDE: String = "一键解决微信垃圾问题"

    /**
     * 手机降温
     */
    const val COOL_ACTIVITY: String = "cool"
    const val COOL_TITLE: String = "手机降温"
    const val COOL_CONTENT: String = "降温已完成"
    const val COOL_DESC: String = "已优化xxx个发热问题"
    const val COOL_GUIDE: String = "缓解手机发热问题"

    const val COOL_CONTENT_INTER: String = "当前手机状态良好"
    const val COOL_DESC_INTER: String = "请继续保持"

    /**
     * 电池管理
     */
    const val BATTERY_ACTIVITY: String = "battery"
    const val BATTERY_TITLE: String = "电池优化"
    const val BATTERY_CONTENT: String = "电池状态已优化"
    const val BATTERY_DESC: String = "已关闭[5,15]个后台耗电应用"
    const val BATTERY_GUIDE: String = "优化电池状态一键省电"

    const val BATTERY_CONTENT_INTER: String = "省电保护中"
    const val BATTERY_DESC_INTER: String = "手机已处于最佳状态"

    /**
     * 病毒查杀
     */
    const val VIRUS_ACTIVITY: String = "virus"
    const val VIRUS_TITLE: String = "病毒查杀"
    const val VIRUS_CONTENT: String = "手机保护中"
    const val VIRUS_DESC: String = "手机已处于安全状态"
    const val VIRUS_GUIDE: String = "当前可能存在病毒风险"


    /**
     * Lists the seven feature identifiers in order and leaves out MAIN_ACTIVITY. It is a shared
     * mutable ArrayList, so a change made through any reference is seen by every reader.
     */
    val FUNC_GUIDE_ACTIVITY = arrayListOf(
        CLEAN_ACTIVITY,
        BOOST_ACTIVITY,
        VIDEO_CLEAN_ACTIVITY,
        WX_CLEAN_ACTIVITY,
        COOL_ACTIVITY,
        BATTERY_ACTIVITY,
        VIRUS_ACTIVITY
    )

    const val INTER: Long = 0L

}
