/*
 * Immutable weather record for one area, holding a list of Cast entries; every value is a non-null
 * string, so numbers need parsing before use.
 */
package com.valnevex.high.http.bean.normal

data class SimpleWeatherBean(
    val adcode: String,
    val casts: List<Cast>,
    val city: String,
    val province: String,
    val reporttime: String,
) {
    /**
     * One forecast per date, with separate day and night strings for weather, temperature, wind
     * and power.
     */
    data class Cast(
        val date: String,
        val daypower: String,
        val daytemp: String,
        val dayweather: String,
        val daywind: String,
        val nightpower: String,
        val nighttemp: String,
        val nightweather: String,
        val nightwind: String,
        val week: String,
    )
}
