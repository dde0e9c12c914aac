/*
 * Immutable name-and-id pair; both fields are non-null, and equality compares both.
 */
package com.valnevex.high.http.bean.normal

data class ChannelItemBean(
    val mName: String,
    val mId: Int,
)
