// Stands in for the maker's group-id holder: the stored group id, "" while none is stored.
package core.shared.base.data.config.group

import com.tencent.mmkv.MMKV

class GroupIdProvider private constructor() {
    fun getGroupId() = MMKV.mmkvWithID("group_config", MMKV.MULTI_PROCESS_MODE).decodeString("group_id") ?: ""

    companion object {
        private val single = GroupIdProvider()

        @JvmStatic
        fun getInstance() = single
    }
}
