package torvenor.go;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Backend;
import torvenor.go.api.GoApi;

/**
 * Runs each test against a fresh stub backend, and gives the setup that a test needs before the
 * screen it checks: accounts, a logged-in user, events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GoTestBase {

    protected Application app;
    protected ActivitySpc activity;

    @Before
    public void startBackend() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopBackend() throws Exception {
        // GoApi keeps one request queue for the process; each test starts with its own.
        Field api = GoApi.class.getDeclaredField("mApi");
        api.setAccessible(true);
        api.set(null, null);
        Backend.stop();
    }

    /** Idles the main looper until the condition holds, as network answers arrive there. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** A form POST to the backend, answered as JSON. */
    protected static JSONObject post(String url, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(read(connection.getInputStream()));
    }

    protected static JSONObject get(String url) throws Exception {
        return new JSONObject(read(new URL(url).openStream()));
    }

    private static String read(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /** Registers an account and returns its id. */
    protected static String register(String name, String lastName, String email) throws Exception {
        return post("https://go-api.example/testuser", "user_name", name, "user_lastname", lastName,
                "user_email", email, "user_password", "heslo", "user_birthday", "1990-05-12", "user_gender", "man")
                .getJSONObject("data").getString("user_id");
    }

    /** Logs the account in as the app keeps it: its profile in prefs "MyPrefs". */
    protected SharedPreferences logIn(String email) throws Exception {
        JSONObject data = post("http://api.example/login", "user_email", email, "user_password", "heslo")
                .getJSONObject("data");
        SharedPreferences.Editor editor = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            editor.putString(key, data.getString(key));
        }
        editor.commit();
        return app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Makes an event near Bratislava and returns its id. */
    protected static String addEvent(String userId, String name, int categoryId, int subcategoryId,
                                     String timestamp, boolean confirm) throws Exception {
        return post("http://api.example/addevent", "event_name", name, "event_capacity", "10",
                "event_timestamp", timestamp, "event_latitude", "48.15", "event_longitude", "17.11",
                "event_price", "5", "event_note", "Poznámka", "user_id", userId,
                "category_id", String.valueOf(categoryId), "subcategory_id", String.valueOf(subcategoryId),
                "confirmation_required", confirm ? "1" : "0")
                .getJSONObject("data").getString("event_id");
    }

    /** The main screen, as the login opens it. */
    protected ActivitySpc startMain() {
        activity = Robolectric.buildActivity(ActivitySpc.class).setup().get();
        return activity;
    }

    protected void menu(int screen) {
        shadowOf(activity).clickMenuItem(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    protected View contentView() {
        return activity.findViewById(R.id.content);
    }

    /** The shown list's rows, or null while no list is shown. */
    protected ListAdapter rows() {
        return content() instanceof ListFragment ? ((ListFragment) content()).getListAdapter() : null;
    }

    /** Taps an item of the latest list dialog, as a user picks it. */
    protected static void choose(int item) {
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        items.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 800, 2000);
        items.getChildAt(item).performClick();
    }

    /** A picture in the app's files, as a gallery would hand it over. */
    protected File picture(String name, int width, int height) throws Exception {
        File picture = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
