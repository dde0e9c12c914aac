/*
 * Generic response wrapper pairing a status code and message with a typed detail payload.
 */
package com.valnevex.high.http.base

data class BaseBean<T>(
    var code: Int,
    var msg: String,
    var detail: T
)
