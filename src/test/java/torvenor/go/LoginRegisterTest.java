/*
 * Drives the login and registration screens through their real views against the stub backend and
 * checks both what the screens show and what the server ends up storing. Login tests type into a
 * fresh login activity, then wait on the main looper until the activity finishes or a dialog
 * appears. Registration tests fill the whole form through one helper, including the date picker
 * and the avatar chooser, before tapping the registration button. Failure paths are produced by
 * wrong credentials, a taken email, a stopped backend, an empty form and mismatched passwords.
 */
package torvenor.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import torvenor.go.api.GoApi;

public class LoginRegisterTest extends GoTestBase {

    /**
     * Builds a new login activity on every call, so each attempt starts from an empty form; the
     * caller gets the activity back to wait for it to finish.
     */
    private ActivityLogin typeLogin(String email, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void loginKeepsTheProfileAndOpensTheMainScreen() throws Exception {
        String id = register("Jana", "Nová", "jana@go.sk");
        // The request queue is private, so it is read by reflection; GoApi.getApi creates it anew
        // in each test, because the base class clears the shared instance after every test.
        Field queue = GoApi.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        // Collects the URL of each request as the queue finishes it, in order, so the test can
        // check which endpoint the login called.
        List<String> sent = new ArrayList<>();
        ((RequestQueue) queue.get(GoApi.getApi(app))).addRequestFinishedListener(request -> sent.add(request.getUrl()));
        final ActivityLogin login = typeLogin("jana@go.sk", "heslo");
        // Network answers are delivered on the main looper, so the test idles it until the login
        // closes itself after a successful answer.
        waitFor(login::isFinishing);
        assertEquals("https://api.example/login", sent.get(0));

        // The server's login data is copied into "MyPrefs", so the id from registration and the
        // last name must both be there.
        assertEquals(id, app.getSharedPreferences("MyPrefs", 0).getString("user_id", null));
        assertEquals("Nová", app.getSharedPreferences("MyPrefs", 0).getString("user_lastname", null));
        assertEquals(ActivitySpc.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordAndAnUnknownAccountShowTheirDialogs() throws Exception {
        register("Jana", "Nová", "jana@go.sk");
        typeLogin("jana@go.sk", "zle");
        // Waits until the answer arrives and a MaterialDialog is the latest dialog; the first
        // attempt uses a wrong password for an existing account.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Zadané heslo je nesprávne!",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        // Clears the latest dialog so the next wait cannot succeed on the dialog from the first
        // attempt.
        ShadowDialog.reset();
        typeLogin("nikto@go.sk", "heslo");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Účet neexistuje!",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // Neither failed attempt leaves a user id in the prefs.
        assertNull(app.getSharedPreferences("MyPrefs", 0).getString("user_id", null));
    }

    /**
     * Fills every field with valid values, so a test changes only what it needs and then taps the
     * registration button itself.
     */
    private ActivityRegister fillRegistration(String email) {
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        ((EditText) register.findViewById(R.id.name_text)).setText("Peter");
        ((EditText) register.findViewById(R.id.lastname_text)).setText("Malý");
        ((EditText) register.findViewById(R.id.email_text)).setText(email);
        ((EditText) register.findViewById(R.id.password_text)).setText("tajne");
        ((EditText) register.findViewById(R.id.password_text_again)).setText("tajne");
        register.findViewById(R.id.radioBtnMale).performClick();
        register.findViewById(R.id.birthday_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 2 is March: 20 March 1995 appears on the form
        // as "1995/03/20" and reaches the server as "1995-03-20".
        picker.updateDate(1995, 2, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the dialog posted to the main looper before the form is read.
        shadowOf(Looper.getMainLooper()).idle();
        return register;
    }

    @Test
    public void aRegisteredAccountWithAnAvatarLogsIn() throws Exception {
        final ActivityRegister register = fillRegistration("peter@go.sk");
        assertEquals("1995/03/20", ((TextView) register.findViewById(R.id.birthday_text)).getText().toString());

        // A provider's empty cursor, with no data column, leaves the form usable for another pick.
        Uri unreadable = Uri.parse("content://pictures.example/1");
        // Gives the provider an empty cursor that has no data column, so the first picked image
        // cannot be resolved to a file.
        shadowOf(register.getContentResolver()).setCursor(unreadable, new BaseCursor() {
            @Override public boolean moveToFirst() { return false; }
            @Override public int getColumnIndex(String column) { return -1; }
            @Override public void close() { }
        });
        register.findViewById(R.id.profile_image).performClick();
        Intent chooser = shadowOf(register).getNextStartedActivityForResult().intent;
        // Delivers the pick as the chooser's result; the test then checks that a second pick still
        // works after this one.
        shadowOf(register).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(unreadable));

        // A real 20x20 PNG in the cache directory, handed over as a file Uri like a gallery would.
        File picture = picture("peter.png", 20, 20);
        register.findViewById(R.id.profile_image).performClick();
        chooser = shadowOf(register).getNextStartedActivityForResult().intent;
        shadowOf(register).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        register.findViewById(R.id.registration).performClick();
        // A successful registration closes the form and opens the login screen.
        waitFor(register::isFinishing);
        assertEquals(ActivityLogin.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        // Logs in straight against the backend to read what registration stored, without going
        // through the app.
        JSONObject user = post("http://api.example/login", "user_email", "peter@go.sk", "user_password", "tajne")
                .getJSONObject("data");
        assertEquals("1995-03-20", user.getString("user_birthday"));
        assertEquals("Malý", user.getString("user_lastname"));
        assertTrue(user.getString("user_avatar").startsWith("http://backend.example/avatars/"));
        try (InputStream served = new URL(user.getString("user_avatar")).openStream()) {
            // The served avatar has the same byte length as the picked file, so the image reached
            // the server as picked.
            assertEquals(picture.length(), served.readAllBytes().length);
        }
    }

    @Test
    public void aTakenEmailAndAFailedRequestToast() throws Exception {
        register("Jana", "Nová", "jana@go.sk");
        final ActivityRegister register = fillRegistration("jana@go.sk");
        register.findViewById(R.id.registration).performClick();
        // A second account with an email that is already registered gets a toast and the form
        // stays open.
        waitFor(() -> "Email už existuje".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!register.isFinishing());

        // With the backend stopped, the same request fails; the test expects the failure toast and
        // that the latest dialog is no longer showing.
        Backend.stop();
        register.findViewById(R.id.registration).performClick();
        waitFor(() -> "Registrácia zlyhala".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!register.isFinishing());
    }

    @Test
    public void anEmptyFormMarksEachMissingField() {
        // Tapping registration on an untouched form sets an error on each text field and shows the
        // birthday error text.
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        register.findViewById(R.id.registration).performClick();

        assertEquals(register.getString(R.string.missingName), ((EditText) register.findViewById(R.id.name_text)).getError());
        assertEquals(register.getString(R.string.missingLastName), ((EditText) register.findViewById(R.id.lastname_text)).getError());
        assertEquals(register.getString(R.string.missingEmail), ((EditText) register.findViewById(R.id.email_text)).getError());
        assertEquals(register.getString(R.string.missingPassword), ((EditText) register.findViewById(R.id.password_text)).getError());
        assertEquals(register.getString(R.string.missingPasswordAgain), ((EditText) register.findViewById(R.id.password_text_again)).getError());
        assertEquals(View.VISIBLE, register.findViewById(R.id.birthdayErrorText).getVisibility());
        // No dialog was created for the empty form.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unequalPasswordsAreNotSent() {
        // Every field is valid apart from the repeated password, which differs from the first one.
        ActivityRegister register = fillRegistration("peter@go.sk");
        ((EditText) register.findViewById(R.id.password_text_again)).setText("ine");
        register.findViewById(R.id.registration).performClick();
        // The mismatch is reported by a toast and an error on the repeated-password field.
        assertEquals("Nezhodujú sa heslá", ShadowToast.getTextOfLatestToast());
        assertNotNull(((EditText) register.findViewById(R.id.password_text_again)).getError());
    }
}
