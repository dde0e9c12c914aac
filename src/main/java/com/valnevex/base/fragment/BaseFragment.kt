/*
 * Inflates the layout resource a subclass returns from onBindLayout and keeps its root view in
 * mView for subclasses.
 */
package com.valnevex.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    protected lateinit var mView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reading mView before this line throws, since it is lateinit.
        mView = inflater.inflate(onBindLayout(), container, false)
        return mView
    }


    abstract fun onBindLayout(): Int




}
