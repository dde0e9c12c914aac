/*
 * Gives each storage object an MMKV instance, shared across processes and named by id.
 */
package com.valnevex.high.storage

import com.tencent.mmkv.MMKV

abstract class BaseStorage(private val id: String = "base_config") {
    protected val mmkv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE)

    /**
     * Wipes every key in this id's store only.
     */
    fun clear() = mmkv.clear()
}
