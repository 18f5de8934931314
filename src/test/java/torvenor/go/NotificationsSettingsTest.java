/*
 * Checks the notifications list, the settings screen and push handling against the stub backend.
 * Each test first builds its server state with plain HTTP calls (accounts, events, participants),
 * logs one account into the prefs, opens the main screen and switches to the screen it checks.
 * Rows are found by the user name in their bound text, and their buttons are tapped as a user
 * would. Results are read back from the server, the prefs, toasts and the notification manager.
 */
package torvenor.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NotificationsSettingsTest extends GoTestBase {

    /**
     * A past timestamp makes an event eligible for a rating reminder; the future one keeps a join
     * waiting for confirmation.
     */
    private static final String PAST = "2020-01-10 18:00:00";
    private static final String FUTURE = "2099-06-01 18:30:00";

    /** The notification row whose text names the user, as its adapter binds it. */
    private View rowOf(String name) {
        // Binds every row from scratch on each call, so a lookup made after the list reloads sees
        // the current rows; it returns null if no row names the user.
        for (int i = 0; i < rows().getCount(); i++) {
            View row = rows().getView(i, null, ((ListFragment) content()).getListView());
            if (text(row, R.id.activityName).contains(name)) {
                return row;
            }
        }
        return null;
    }

    private String state(String eventId, String userId) throws Exception {
        // The event endpoint reports the given user's participation as a "user_is_participant"
        // string in its first data element.
        return get("http://backend.example/event/" + eventId + "/17.11/48.15/" + userId)
                .getJSONArray("data").getJSONObject(0).getString("user_is_participant");
    }

    @Test
    public void theAuthorConfirmsOneParticipantAndRefusesAnother() throws Exception {
        String jana = register("Jana", "Nová", "jana@go.sk");
        String peter = register("Peter", "Malý", "peter@go.sk");
        String zuzana = register("Zuzana", "Veľká", "zuzana@go.sk");
        // The event requires confirmation, so both joins wait for the author and show as two rows
        // with confirm buttons.
        String event = addEvent(jana, "Koncert", 2, 24, FUTURE, true);
        post("http://api.example/addparticipant", "user_id", peter, "event_id", event);
        post("http://api.example/addparticipant", "user_id", zuzana, "event_id", event);
        logIn("jana@go.sk");
        startMain();
        menu(IGoActivity.FRAG_NOTIFICATION);
        waitFor(() -> rows().getCount() == 2);
        assertEquals("Peter Malý sa pridal do tvojho Eventu: Koncert", text(rowOf("Peter"), R.id.activityName));
        assertEquals(View.VISIBLE, rowOf("Peter").findViewById(R.id.confirm).getVisibility());

        rowOf("Peter").findViewById(R.id.confirm).performClick();
        // Confirming reloads the list; Peter's row stays, with its confirm button hidden, and the
        // server state becomes "1".
        waitFor(() -> "User potvrdený".equals(ShadowToast.getTextOfLatestToast()) && rows().getCount() == 2);
        assertEquals("1", state(event, peter));
        assertEquals(View.GONE, rowOf("Peter").findViewById(R.id.confirm).getVisibility());

        rowOf("Zuzana").findViewById(R.id.notconfirm).performClick();
        // Refusing drops Zuzana's row, leaving one; on the server her state is then neither "0"
        // nor "1".
        waitFor(() -> "User nepotvrdený".equals(ShadowToast.getTextOfLatestToast()) && rows().getCount() == 1);
        assertFalse("0".equals(state(event, zuzana)) || "1".equals(state(event, zuzana)));
    }

    @Test
    public void aParticipantRatesTheAuthorOfAPastEvent() throws Exception {
        String jana = register("Jana", "Nová", "jana@go.sk");
        String peter = register("Peter", "Malý", "peter@go.sk");
        String zuzana = register("Zuzana", "Veľká", "zuzana@go.sk");
        String event = addEvent(jana, "Futbal", 1, 1, PAST, false);
        post("http://api.example/addparticipant", "user_id", peter, "event_id", event);
        // Zuzana joins Peter's own future event that needs confirmation, so Peter sees a join row
        // beside the rating reminder for Jana's past event, two rows in all.
        post("http://api.example/addparticipant", "user_id", zuzana, "event_id", addEvent(peter, "Tenis", 1, 4, FUTURE, true));
        logIn("peter@go.sk");
        startMain();
        menu(IGoActivity.FRAG_NOTIFICATION);
        waitFor(() -> rows().getCount() == 2);
        View row = rowOf("Jana");
        assertEquals("Nezabudni ohodnotiť užívateľa: Jana Nová", text(row, R.id.activityName));

        // The rating row, recycled for the newest row (Zuzana's join, not yet confirmed), rates no one.
        rows().getView(0, row, ((ListFragment) content()).getListView());
        assertEquals("Zuzana Veľká sa pridal do tvojho Eventu: Tenis", text(row, R.id.activityName));
        // The rebound row must drop the click listener that opened the rating dialog.
        assertFalse(row.findViewById(R.id.full_item).hasOnClickListeners());

        rowOf("Jana").findViewById(R.id.full_item).performClick();
        // The rating dialog item at index 2 gives a rating of 3, which the profile endpoint
        // reports as "3.0".
        choose(2);
        waitFor(() -> "3.0".equals(get("http://go-api.example/userprofile/" + jana + "/" + peter)
                .getJSONArray("data").getJSONObject(0).getString("user_review")));
    }

    @Test
    public void settingsKeepTheCategoryTheNotificationSwitchAndTheEditedProfile() throws Exception {
        register("Jana", "Nová", "jana@go.sk");
        SharedPreferences prefs = logIn("jana@go.sk");
        // Starts with notifications switched off in the prefs, so the switch must come up
        // unchecked.
        prefs.edit().putString("notification_typ", "vypnute").commit();
        startMain();
        menu(IGoActivity.FRAG_SETTINGS);

        Switch notifications = (Switch) contentView().findViewById(R.id.comboNotification);
        assertFalse(notifications.isChecked());
        // Each tap on the switch writes its new state straight into the prefs, one value for on
        // and another for off.
        notifications.performClick();
        assertTrue(notifications.isChecked());
        assertEquals("zapnute", prefs.getString("notification_typ", null));
        notifications.performClick();
        assertEquals("vypnute", prefs.getString("notification_typ", null));

        contentView().findViewById(R.id.radioBtnParty).performClick();
        assertEquals("Party", prefs.getString("category_prefered", null));
        // Reopening the settings screen reads the chosen category back from the prefs into its
        // label.
        menu(IGoActivity.FRAG_SETTINGS);
        assertEquals("Party", text(contentView(), R.id.prefer_textView));

        ((EditText) contentView().findViewById(R.id.editSettingsFirstName)).setText("Janka");
        ((EditText) contentView().findViewById(R.id.editSettingsNewPassword)).setText("nove");
        ((EditText) contentView().findViewById(R.id.editSettingsNewPasswordAgain)).setText("nove");
        contentView().findViewById(R.id.saveSettings).performClick();
        waitFor(() -> "Edit user successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The new first name and the new password both reached the server, since a login with the
        // new password returns "Janka".
        assertEquals("Janka", post("http://api.example/login", "user_email", "jana@go.sk", "user_password", "nove")
                .getJSONObject("data").getString("user_name"));
    }

    /**
     * Builds and creates the listener service, then delivers a message with a title and the given
     * subtitle, as a push would arrive.
     */
    private void push(String subtitle) {
        Bundle data = new Bundle();
        data.putString("title", "Go");
        data.putString("subtitle", subtitle);
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("123", data);
    }

    @Test
    public void aPushShowsANotificationThatOpensTheNotificationsUnlessTheyAreOff() throws Exception {
        register("Jana", "Nová", "jana@go.sk");
        SharedPreferences prefs = logIn("jana@go.sk");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("Nezabudni");
        // A push with this subtitle posts one notification and sets the "review" flag in the
        // prefs.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertTrue(prefs.getBoolean("review", false));

        // The notification's pending intent opens the main screen, which shows the notifications
        // fragment.
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        activity = Robolectric.buildActivity(ActivitySpc.class, open).setup().get();
        assertTrue(content() instanceof Notification);

        manager.cancelAll();
        // A push without a subtitle still posts a notification.
        push(null);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        manager.cancelAll();
        // With notifications switched off in the prefs, a push posts nothing.
        prefs.edit().putString("notification_typ", "vypnute").commit();
        push("Nový event");
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
