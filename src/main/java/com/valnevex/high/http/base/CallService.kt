package com.valnevex.high.http.base

/**
 * 定义API接口
 */
interface CallService {
}
