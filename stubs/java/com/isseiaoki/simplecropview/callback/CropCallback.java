// Stand-in for SimpleCropView (com.isseiaoki.simplecropview.callback.CropCallback), written for this
// app's build; not the real library.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError();
}
