package com.valnevex.base.fragment

/**
 * base impl Presenter proxy class
 * @param <viewCallback>  callback
 */
abstract class BaseFragmentPresenter<viewCallback : BaseFragmentContract>(callback: viewCallback) {
}
