package com.valnevex.base.activity

/**
 * The subclass creates its presenter and hands it out through getPresenter.
 */
abstract class BaseMvpActivity<P : BasePresenter<*>> : BaseActivity() {

    abstract fun getPresenter(): P

}
