/*
 * Robolectric tests that run the main screen end to end: the category list and its page buttons,
 * the map's markers, an event's detail, joining and leaving, creating an event on the map, and the
 * user's own events. The flows register users, add events and log in before startMain. They then
 * drive views with clicks and touches, and poll with waitFor until asynchronous answers have
 * changed the screen. Results are checked on views, toasts and dialogs, and by reading the
 * server's state back with get, while the last test checks subcategory markers directly.
 */
package torvenor.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import torvenor.go.data.Event;
import torvenor.go.helper.UiHelper;

public class EventsTest extends GoTestBase {

    /**
     * Event times in year-month-day form; FUTURE appears in rows as 01/06/2099 18:30:00.
     */
    private static final String PAST = "2020-01-10 18:00:00";
    private static final String FUTURE = "2099-06-01 18:30:00";

    /** The row as its adapter binds it, with the app's own click listeners. */
    private View row(int position) {
        // A null convertView makes the adapter bind a new row at each call; the cast holds only
        // while the content is a list fragment.
        return rows().getView(position, null, ((ListFragment) content()).getListView());
    }

    private void waitForRows(final int count) throws Exception {
        // rows() is null until a list is shown, hence the null check.
        waitFor(() -> rows() != null && rows().getCount() == count);
    }

    private MapView mapView() {
        return (MapView) contentView().findViewById(R.id.map);
    }

    private List<Marker> markers() {
        // Returns an empty list until both the map view and its map exist, so waitFor conditions
        // can poll without throwing.
        GoogleMap map = mapView() == null ? null : mapView().getMap();
        return map == null ? java.util.Collections.<Marker>emptyList() : map.getMarkers();
    }

    private void touch(MapView view, int action, long downTime, Point p) {
        // The same downTime for down and up makes them one gesture; the last argument is the meta
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, p.x, p.y, 0));
    }

    private Point center(MapView view) {
        return new Point(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void theListShowsEachCategoryAndThePageBarMovesBetweenThem() throws Exception {
        String jana = register("Jana", "Nová", "jana@go.sk");
        addEvent(jana, "Futbal v parku", 1, 1, FUTURE, false);
        addEvent(jana, "Koncert na hrade", 2, 24, FUTURE, false);
        logIn("jana@go.sk");
        startMain();

        // The first page shows only the event of the first category, with its time reformatted.
        waitForRows(1);
        assertEquals("Futbal v parku", text(row(0), R.id.nazov_akcie));
        assertEquals("01/06/2099 18:30:00", text(row(0), R.id.time_text));

        activity.findViewById(R.id.pageBtnRight).performClick();
        waitFor(() -> rows() != null && rows().getCount() == 1 && "Koncert na hrade".equals(text(row(0), R.id.nazov_akcie)));

        // Another step right reaches a page with no events, and two steps left return to the
        // first.
        activity.findViewById(R.id.pageBtnRight).performClick();
        waitForRows(0);
        activity.findViewById(R.id.pageBtnLeft).performClick();
        activity.findViewById(R.id.pageBtnLeft).performClick();
        waitFor(() -> rows() != null && rows().getCount() == 1 && "Futbal v parku".equals(text(row(0), R.id.nazov_akcie)));

        // The map button shows the page as a map, beside which updatePageBar keeps the page bar
        // visible.
        activity.findViewById(R.id.btnMapFrame).performClick();
        // Runs the queued main-looper tasks, so the fragment swap is done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof FragmentMap);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pageBar).getVisibility());
    }

    @Test
    public void theMapShowsOneMarkerPerEventOfTheCategoryAndATapOpensItsDetail() throws Exception {
        String jana = register("Jana", "Nová", "jana@go.sk");
        addEvent(jana, "Futbal v parku", 1, 1, FUTURE, false);
        addEvent(jana, "Hokej", 1, 2, FUTURE, false);
        addEvent(jana, "Protest", 4, 30, FUTURE, false);
        logIn("jana@go.sk");
        startMain();
        menu(IGoActivity.FRAG_SHOW_MAP);
        // Two of the three events share the first page's category, so its map shows two markers.
        waitFor(() -> markers().size() == 2);

        // Three steps right move from page 0 to page 3, where only the third event lies.
        for (int page = 0; page < 3; page++) {
            activity.findViewById(R.id.pageBtnRight).performClick();
        }
        waitFor(() -> markers().size() == 1);
        Marker protest = markers().get(0);
        assertEquals("Protest", protest.getTitle());

        MapView view = mapView();
        Point p = view.getMap().getProjection().toScreenLocation(protest.getPosition());
        // Tapping a couple of pixels above the anchor point lands on the marker image, which is
        // drawn above its position.
        p.y -= 2;
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, p);
        touch(view, MotionEvent.ACTION_UP, down, p);
        waitFor(() -> content() instanceof FragmentEventDetail);
        waitFor(() -> "Protest".equals(text(contentView(), R.id.nazov_podujatia)));

        // Back on the map, its new view shows the same page's markers.
        activity.onBackPressed();
        waitFor(() -> markers().size() == 1 && "Protest".equals(markers().get(0).getTitle()));
    }

    private void openFirstRowDetail() throws Exception {
        waitForRows(1);
        row(0).findViewById(R.id.fullItem).performClick();
        // A filled distance text shows that the detail has bound its data.
        waitFor(() -> content() instanceof FragmentEventDetail && !text(contentView(), R.id.distance_vzdialenost).isEmpty());
    }

    @Test
    public void theDetailShowsTheEventItsParticipantsAndItsAuthor() throws Exception {
        String jana = register("Jana", "Nová", "jana@go.sk");
        String peter = register("Peter", "Malý", "peter@go.sk");
        String id = addEvent(jana, "Futbal v parku", 1, 1, FUTURE, false);
        // Adds the second user as a participant before that user logs in.
        post("http://api.example/addparticipant", "user_id", peter, "event_id", id);
        logIn("peter@go.sk");
        startMain();
        // Left before its answers arrive, the detail lets them go.
        waitForRows(1);
        row(0).findViewById(R.id.fullItem).performClick();
        activity.onBackPressed();
        openFirstRowDetail();

        View detail = contentView();
        // Waits for the asynchronous answer to fill this field before the others are checked.
        waitFor(() -> "2".equals(text(detail, R.id.creator23)));
        assertEquals("01/06/2099 18:30:00", text(detail, R.id.timestamp));
        assertEquals("Jana", text(detail, R.id.author_name));
        assertEquals("/10", text(detail, R.id.capacita));
        assertEquals("(Futbal)", text(detail, R.id.subcategory_name));
        // Being a participant, the viewer is offered removal.
        assertEquals("Remove me", text(detail, R.id.add_to_event));

        // The street view button swaps which frame is visible.
        detail.findViewById(R.id.street_view).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mFrameStreet).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.mapView_Frame).getVisibility());

        detail.findViewById(R.id.add_calendar).performClick();
        // The calendar intent is read from the started activities, not opened.
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        // beginTime is FUTURE parsed by the app's timestamp format, in milliseconds.
        assertEquals(UiHelper.getSimpleTimestampFormat().parse(FUTURE).getTime(), calendar.getLongExtra("beginTime", 0));
        assertEquals("Futbal v parku", calendar.getStringExtra("title"));

        // The author's name opens their profile on the back stack, so back returns to the detail.
        detail.findViewById(R.id.author_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof FragmentUnkownProfile);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof FragmentEventDetail);
    }

    @Test
    public void aUserJoinsAndLeavesAnEventAndWaitsWhereTheAuthorConfirms() throws Exception {
        String jana = register("Jana", "Nová", "jana@go.sk");
        String peter = register("Peter", "Malý", "peter@go.sk");
        String id = addEvent(jana, "Futbal v parku", 1, 1, FUTURE, false);
        // The second event, in the next category, is added with the last flag set, and the second
        // user joins it at once.
        String confirmed = addEvent(jana, "Koncert", 2, 24, FUTURE, true);
        post("http://api.example/addparticipant", "user_id", peter, "event_id", confirmed);
        // The viewer's state at the first event, read back to check participation on the server.
        String state = "http://backend.example/event/" + id + "/17.11/48.15/" + peter;
        logIn("peter@go.sk");
        startMain();

        openFirstRowDetail();
        // Joining shows a toast, after which the server reports user_is_participant as 1.
        contentView().findViewById(R.id.add_to_event).performClick();
        waitFor(() -> activity.getString(R.string.participantAddedOk).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", get(state).getJSONArray("data").getJSONObject(0).getString("user_is_participant"));

        activity.onBackPressed();
        openFirstRowDetail();
        assertEquals("Remove me", text(contentView(), R.id.add_to_event));
        // A second click on the same button leaves the event.
        contentView().findViewById(R.id.add_to_event).performClick();
        waitFor(() -> activity.getString(R.string.participantRemovedOk).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("1".equals(get(state).getJSONArray("data").getJSONObject(0).getString("user_is_participant")));

        activity.onBackPressed();
        // The next page holds the flagged event, where the joined user is shown as unconfirmed and
        // the button is disabled.
        activity.findViewById(R.id.pageBtnRight).performClick();
        openFirstRowDetail();
        assertEquals("You are not confirmed", text(contentView(), R.id.add_to_event));
        assertFalse(contentView().findViewById(R.id.add_to_event).isEnabled());
    }

    @Test
    public void aNewEventIsMadeOnTheMapAndShowsInItsCategory() throws Exception {
        String jana = register("Jana", "Nová", "jana@go.sk");
        addEvent(register("Peter", "Malý", "peter@go.sk"), "Hokej", 1, 2, FUTURE, false);
        logIn("jana@go.sk");
        startMain();
        // With the events loaded, the map in add mode loads none that could clear its new marker.
        waitForRows(1);
        menu(IGoActivity.FRAG_ADD_EVENT);
        waitFor(() -> mapView() != null && mapView().getMap() != null
                && contentView().findViewById(R.id.mapNotificationBar).getVisibility() == View.VISIBLE);

        MapView view = mapView();
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, center(view));
        // Idling past the long-press timeout before the up event makes the map see a long press,
        // which places one marker and opens the confirm dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(view, MotionEvent.ACTION_UP, down, center(view));
        assertEquals(1, view.getMap().getMarkers().size());
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming opens the add form.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof FragmentAddEvent);

        View form = contentView();
        ((EditText) form.findViewById(R.id.edit_name)).setText("Divadlo v parku");
        // Checked at the end as an event_capacity of -1 on the server.
        form.findViewById(R.id.unlimitedCapacity).performClick();
        // A sport subcategory, picked once the form's first answer has arrived.
        waitFor(() -> {
            // Clicks again on each poll until a dialog other than the confirm dialog appears.
            form.findViewById(R.id.subcategory).performClick();
            return ShadowDialog.getLatestDialog() != confirm;
        });
        choose(0);
        // Another category drops it, and its answer closes a picker of the old list.
        form.findViewById(R.id.radioBtnKultura).performClick();
        form.findViewById(R.id.subcategory).performClick();
        MaterialDialog old = (MaterialDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !old.isShowing());
        form.findViewById(R.id.button_add).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.subcategoryErrorText).getVisibility());

        form.findViewById(R.id.subcategory).performClick();
        // The picker for the new category lists five subcategories, and the fourth is chosen.
        assertEquals(5, ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().size());
        choose(3);
        assertEquals("Divadlo", text(form, R.id.subcategory));

        form.findViewById(R.id.date_urcenie).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so 4 is May.
        date.updateDate(2099, 4, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.time_urcenie).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(19, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the pickers' callbacks run before the form is sent.
        shadowOf(Looper.getMainLooper()).idle();

        form.findViewById(R.id.button_add).performClick();
        waitFor(() -> activity.getString(R.string.eventCreatedOK).equals(ShadowToast.getTextOfLatestToast()));
        // One step right reaches the category chosen in the form, where the new event is listed.
        activity.findViewById(R.id.pageBtnRight).performClick();
        waitFor(() -> rows() != null && rows().getCount() == 1 && "Divadlo v parku".equals(text(row(0), R.id.nazov_akcie)));
        assertEquals(-1, get("http://go-api.example/userevents/" + jana).getJSONArray("data").getJSONObject(0).getInt("event_capacity"));
    }

    @Test
    public void myEventsListTheUsersOwnAndOpenThemAsOwnToRemove() throws Exception {
        String jana = register("Jana", "Nová", "jana@go.sk");
        String peter = register("Peter", "Malý", "peter@go.sk");
        addEvent(jana, "Futbal v parku", 1, 1, FUTURE, false);
        addEvent(peter, "Hokej", 1, 2, PAST, false);
        logIn("jana@go.sk");
        startMain();
        menu(IGoActivity.FRAG_MY_EVENTS);
        // Only the logged-in user's event is listed, not the other user's.
        waitForRows(1);
        assertEquals("Futbal v parku", text(row(0), R.id.nazov_akcie));
        assertEquals("01/06/2099 18:30:00", text(row(0), R.id.time_text));

        // Back from a detail, the list shows each event once.
        row(0).findViewById(R.id.fullItem).performClick();
        // Added on the server while the detail is open, so the list shown on back has two rows.
        addEvent(jana, "Koncert", 2, 24, FUTURE, false);
        activity.onBackPressed();
        waitForRows(2);

        row(1).findViewById(R.id.fullItem).performClick();
        waitFor(() -> content() instanceof FragmentEventDetail && !text(contentView(), R.id.distance_vzdialenost).isEmpty());
        // The user's own event offers removal instead of joining.
        assertEquals("Remove Event", text(contentView(), R.id.add_to_event));
        contentView().findViewById(R.id.add_to_event).performClick();
        // Removing goes back to the events list through eventCreated, and the user's own events on
        // the server drop to one.
        waitFor(() -> content() instanceof CategoryFragment && rows().getCount() == 1);
        assertEquals("Hokej", text(row(0), R.id.nazov_akcie));
        assertEquals(1, get("http://go-api.example/userevents/" + jana).getJSONArray("data").length());
    }

    @Test
    public void eachSocialSubcategoryGetsItsOwnMarker() {
        // Three subcategory names of the social category map to three different drawables.
        assertEquals(R.drawable.protest, Event.getSubcategoryMarker(Event.CATEGORY_SOCIAL, "Protest"));
        assertEquals(R.drawable.pochod, Event.getSubcategoryMarker(Event.CATEGORY_SOCIAL, "Pochod"));
        assertEquals(R.drawable.marker_fanusikovia, Event.getSubcategoryMarker(Event.CATEGORY_SOCIAL, "Stretnutie sa s fanúšikmi"));
    }
}
