/*
 * Callbacks a list adapter makes to its host screen: before and after a load, and when its dirty
 * flag changes.
 */
package com.app.applocker.adapter;

public interface OnEventListener {
    void startLoading();

    void onLoadComplete();

    void onDirtyStateChanged(boolean dirty);
}
