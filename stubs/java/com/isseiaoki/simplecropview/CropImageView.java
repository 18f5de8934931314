// Stand-in for SimpleCropView (com.isseiaoki.simplecropview.CropImageView), written for this app's
// build; not the real library. It has no movable frame: the crop is the initial, centred one.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a picked image and crops it: the crop is the centred square whose side is the initial frame
 * scale times the image's shorter side. Work runs on the main thread, posted, and the callbacks
 * are called there.
 */
public class CropImageView extends ImageView {

    /** The frame's shape; CIRCLE_SQUARE crops a square (the circle is only a guide). */
    public enum CropMode {
        CIRCLE_SQUARE
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap source;
    private float initialFrameScale = 1f;
    private CropMode cropMode = CropMode.CIRCLE_SQUARE;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The frame's side as a share (0.01 to 1) of the image's shorter side. */
    public void setInitialFrameScale(float scale) {
        initialFrameScale = Math.max(0.01f, Math.min(1f, scale));
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    /** Reads the image at uri through the ContentResolver and shows it. */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    if (in != null)
                        bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException | RuntimeException e) {
                    bitmap = null;
                }
                if (bitmap == null) {
                    callback.onError();
                    return;
                }
                source = bitmap;
                setImageBitmap(bitmap);
                callback.onSuccess();
            }
        });
    }

    /**
     * Crops the loaded image, hands the crop to cropCallback, then writes it to saveUri through the
     * ContentResolver (JPEG for a .jpg/.jpeg name, else PNG) and hands saveUri to saveCallback.
     */
    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (source == null || cropMode == null) {
                    cropCallback.onError();
                    return;
                }
                final int width = source.getWidth();
                final int height = source.getHeight();
                final int side = Math.max(1, Math.round(Math.min(width, height) * initialFrameScale));
                final Bitmap cropped = Bitmap.createBitmap(source, (width - side) / 2, (height - side) / 2, side, side);
                cropCallback.onSuccess(cropped);

                final String name = saveUri.getLastPathSegment() == null ? "" : saveUri.getLastPathSegment().toLowerCase();
                final Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg")
                        ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
                boolean saved;
                try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                    saved = out != null && cropped.compress(format, 100, out);
                } catch (IOException | RuntimeException e) {
                    saved = false;
                }
                if (saved)
                    saveCallback.onSuccess(saveUri);
                else
                    saveCallback.onError();
            }
        });
    }
}
