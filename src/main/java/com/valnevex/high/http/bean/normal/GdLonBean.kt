/*
 * Immutable holder of eleven nullable strings for a position and its address parts; any field may
 * be null, so readers must check each one.
 */
package com.valnevex.high.http.bean.normal

data class GdLonBean(
    val lon: String?,
    val lati: String?,
    val province: String?,
    val city: String?,
    val district: String?,
    val road: String?,
    val street: String?,
    val number: String?,
    val address: String?,
    val poiname: String?,
    val aoiname: String?,
)
