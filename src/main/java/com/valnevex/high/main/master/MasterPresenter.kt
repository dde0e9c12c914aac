/*
 * Presenter for the home fragment, adding nothing to its base presenter.
 */
package com.valnevex.high.main.master

import com.valnevex.base.fragment.BaseFragmentPresenter

class MasterPresenter(private val mView: MasterView): BaseFragmentPresenter<MasterView>(mView) {
}
