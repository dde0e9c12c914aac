/*
 * Both providers call this after any row's check state changes.
 */
package com.valnevex.high.main.function.clean.adapter;

public interface TreeItemCallback {
    void onItemCheckStatusChange();
}
