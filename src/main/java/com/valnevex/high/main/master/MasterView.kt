/*
 * View contract for the home fragment, adding nothing to its base contract.
 */
package com.valnevex.high.main.master

import com.valnevex.base.fragment.BaseFragmentContract

interface MasterView: BaseFragmentContract {
}
