package com.valnevex.high.http.bean.cloud

data class OutAppResultConfig(
    val config: Config,
    val key: String,
    val ver: Int
) {

    /**
     * Minute values are strings, not Ints. A default "0" applies only when the argument is
     * omitted, so null still needs handling.
     */
    data class Config(
        // app返回插屏配置
        val its_show: String? = "0", //its_show 插屏开关,0:关,1:开
        val its_time: String? = "0", //its_time 开启插屏时间（单位：分钟）启动app时间，n分钟后开启插屏
        val its_first: String? = "0", //its_first 第一次弹插屏时间，:第一次安装完成，n分钟后弹出
        val its_nums: String? = "0", //its_nums 开启插屏的间隔（单位：分钟）

        // app返回视频页配置
        val video_show: String? = "0", //video_show 视频页开关,0:关,1:开
        val video_time: String? = "0", //video_time 开启信息流时间,n分钟后开启信息流
        val video_first: String? = "0", //video_first 第一次弹信息流时间，:第一次安装完成，n分钟后弹出
        val video_nums: String? = "0", //video_nums 开启信息流的间隔代表app启动间隔n分钟弹一次
    )
}
