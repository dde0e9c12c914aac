package com.valnevex.base.activity

/**
 * 基础MVP中的Presenter代理类
 * @param <viewCallback>  callback 代理方法
 */
abstract class BasePresenter<viewCallback:BaseContract>(callback: viewCallback) {
}
