/*
 * Empty marker type that bounds the callback type parameter of BasePresenter.
 */
package com.valnevex.base.activity

interface BaseContract {
}
