/*
 * Holds the tag string that marks the clean-complete message.
 */
package com.valnevex.high.bus

object BusTag {

    const val CLEAN_COMPLETE = "clean_complete"

}
