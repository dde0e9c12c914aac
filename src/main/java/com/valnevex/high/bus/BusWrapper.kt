/*
 * Pairs a tag with a payload; getContent returns the payload only when the caller's tag matches,
 * otherwise null.
 */
package com.valnevex.high.bus

class BusWrapper(val tag: String, private val content: Any?) {

    fun verifyMessage(msgTag: String): Boolean {
        return tag == msgTag
    }

    fun getContent(msgTag: String): Any? {
        return if (tag == msgTag) {
            content
        } else {
            null
        }
    }

}
