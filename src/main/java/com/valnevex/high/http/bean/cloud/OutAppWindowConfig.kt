package com.valnevex.high.http.bean.cloud

/**
 * Not a data class, so it gets no generated equals, copy or toString.
 */
class OutAppWindowConfig(
    val config: Config,
    val key: String,
    val ver: Int
) {
    /**
     * The Common sections have no default and must always be passed, though null is allowed.
     */
    data class Config(
        val countdown: String? = "0", //countdown 启动页插屏打开开关,0:关,1:开
        val time: String? = "0", //time 开启插屏时间,启动app时间，n分钟后开启插屏
        val later_splash: String? = "0", //later_splash 后台启动页插屏打开开关
        val cardad_show: String? = "0", //cardad_show 卡片信息流开关

        // app回来出现广告
        val auto_windows: Common?,

        // 充电状态配置
        val charge: Common?,

        // 安装app页
        val install_uninstall: Common?,

        // wifi
        val wifi: Common?,

        // 解锁出现的信息流
        val unlock_feed: Common?
    )


    data class Common(
        val show: String? = "0", //show 插屏打开开关,0:关,1:开,
        val nums: String? = "0", //nums 开启插屏的间隔代表app启动间隔n分钟弹一次
        val first: String? = "0", //first 第一次弹插屏时间，:第一次安装完成，n分钟后弹出
        val time: String? = "0", //time 开启插屏时间,n分钟后开启插屏
    )
}
