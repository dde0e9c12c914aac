/*
 * Adds only a presenter type parameter to BaseFragment; declares no members.
 */
package com.valnevex.base.fragment

abstract class  BaseMvpFragment<T: BaseFragmentPresenter<*>>:BaseFragment() {



}
