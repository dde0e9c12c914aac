/*
 * Wraps one nullable Boolean, where null is distinct from false and needs separate handling.
 */
package com.valnevex.high.http.bean.normal

data class QdLogBean(
    val qd: Boolean?,
)
