package com.valnevex.base.fragment

/**
 * Fragment base contract
 */

interface BaseFragmentContract {
}
