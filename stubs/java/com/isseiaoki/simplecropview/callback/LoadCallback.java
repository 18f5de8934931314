// Stand-in for SimpleCropView (com.isseiaoki.simplecropview.callback.LoadCallback), written for this
// app's build; not the real library.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError();
}
