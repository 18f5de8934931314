// Stand-in for SimpleCropView (com.isseiaoki.simplecropview.callback.SaveCallback), written for this
// app's build; not the real library.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError();
}
