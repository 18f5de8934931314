/*
 * Static UI helpers: lazily cached typefaces from assets, date formatting and parsing with fixed
 * US-locale patterns, micro thumbnails from the media store, and verbose logging tagged by class
 * name. Typeface getters fill static caches on first call, and timestamp parsing reports failures
 * through the logging helper.
 */
package torvenor.go.helper;

import torvenor.go.ActivityRegister;
import torvenor.go.ActivitySpc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UiHelper {

    private static Circle circle;
    private static Typeface mFontBoldHelvetica;
    private static Typeface mFontLightHelvetica;

    /**
     * Loads Roboto-Bold.ttf from the context's assets on the first call only; later calls return
     * the cached typeface and ignore their context.
     */
    public static Typeface getBoldHelvetica(final Context context) {
        if (mFontBoldHelvetica == null) {
            mFontBoldHelvetica = Typeface.createFromAsset(context.getAssets(),
                    "Roboto-Bold.ttf");
        }
        return mFontBoldHelvetica;
    }

    /**
     * Same lazy caching as the bold getter, for Roboto-Light.ttf.
     */
    public static Typeface getLightHelvetica(final Context context) {
        if (mFontLightHelvetica == null) {
            mFontLightHelvetica = Typeface.createFromAsset(context.getAssets(),
                    "Roboto-Light.ttf");
        }
        return mFontLightHelvetica;
    }

    public static String getSimpleDate(final Date date) {
        return getSimpleDateFormat().format(date);
    }

    @NonNull
    public static SimpleDateFormat getSimpleDateFormat() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    }

    @NonNull
    public static SimpleDateFormat getSimpleTimestampFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public static void showLocationOnMap(double lat, double lng, GoogleMap mMap) {
        if (mMap != null) {
            LatLng latLng = new LatLng(lat, lng);
        }
    }

    /**
     * Returns null for a null timestamp or one not matching yyyy-MM-dd HH:mm:ss; on failure the
     * timestamp string is passed as the tag source, so the log tag is String.
     */
    public static Date getTimestampDate(String timestamp) {
        Date res = null;
        if (timestamp != null) {
            try {
                res = getSimpleTimestampFormat().parse(timestamp);
            } catch (ParseException e) {
                UiHelper.logMsgWithClassName(timestamp, "parse timestamp fail " + timestamp + " " + e.getMessage());
            }
        }
        return res;
    }

    /**
     * Both overloads fetch the micro-sized thumbnail for photo_id through the activity's content
     * resolver, with no decode options.
     */
    public static Bitmap getThumbnail(ActivityRegister activityRegister, long photo_id) {
        return MediaStore.Images.Thumbnails.getThumbnail(activityRegister.getContentResolver(), photo_id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
    }

    public static Bitmap getThumbnail(ActivitySpc activitySpc, long photo_id) {
        return MediaStore.Images.Thumbnails.getThumbnail(activitySpc.getContentResolver(), photo_id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
    }

    /**
     * obj must be non-null; its runtime simple class name becomes the verbose log tag.
     */
    public static void logMsgWithClassName(Object obj, String msg) {
        String className = obj.getClass().getSimpleName();
        Log.v(className, msg);
    }
}
