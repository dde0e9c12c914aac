package com.valnevex.high.http.bean.cloud

data class LockerConfig(
    var config: Config,
    var key: String,
    var ver: Int
) {

    /**
     * Minute counts are nullable strings, so callers must parse and null-check them.
     */
    data class Config(
        var show: String? = "0", //show 锁屏开关,0:关,1:开
        var time: String? = "0", //time 开启锁屏时间,n分钟后开启锁屏
        var nums: String? = "0", //nums 锁屏间隔，n分钟
        var first: String? = "0", //first 第一次开启锁屏，0：立刻开启，1：等待锁屏间隔开启
    )
}
