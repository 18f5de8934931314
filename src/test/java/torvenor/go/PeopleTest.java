/*
 * Covers the people screens: user search, the logged-in user's profile, another user's profile,
 * the list adapters for users and the age calculation. Profile tests set up followers, ratings and
 * events on the stub backend, open a screen through the main activity and wait on the main looper
 * for the loaded data. The own-profile test also walks the avatar flow of picking an image,
 * showing the crop view and uploading it, including uploads and crops that are still running when
 * the user moves to another screen. After returning from a follower's profile, the tests check
 * that each list is loaded once, not added to the rows already there.
 */
package torvenor.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;

import torvenor.go.data.Search_construct;
import torvenor.go.data.Usery;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PeopleTest extends GoTestBase {

    private static final String FUTURE = "2099-06-01 18:30:00";

    /**
     * Taps the follower count, which opens a dialog listing the followers; each call taps again
     * and returns the newest dialog.
     */
    private MaterialDialog followersDialog() {
        contentView().findViewById(R.id.users).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aSearchFindsUsersByNameAndOpensAHitsProfile() throws Exception {
        register("Jana", "Nová", "jana@go.sk");
        register("Peter", "Malý", "peter@go.sk");
        register("Zuzana", "Petrová", "zuzana@go.sk");
        logIn("jana@go.sk");
        startMain();
        menu(IGoActivity.FRAG_SEARCH);

        ((EditText) contentView().findViewById(R.id.nadpis)).setText("pet");
        contentView().findViewById(R.id.hladat).performClick();
        // The lowercase query "pet" returns two hits, Peter Malý and Zuzana Petrová, so the match
        // ignores case for these names and Jana is left out.
        waitFor(() -> rows().getCount() == 2);
        View hit = rows().getView(1, null, ((ListFragment) content()).getListView());
        assertEquals("Zuzana Petrová", text(hit, R.id.activityName));

        // Tapping a hit swaps the content for the other user's profile, which then loads that
        // user's name.
        hit.findViewById(R.id.fullItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof FragmentUnkownProfile);
        waitFor(() -> "Zuzana Petrová".equals(text(contentView(), R.id.vrchne_meno)));
    }

    @Test
    public void theOwnProfileShowsItsDataAndFollowersAndTakesANewAvatar() throws Exception {
        String jana = register("Jana", "Nová", "jana@go.sk");
        String peter = register("Peter", "Malý", "peter@go.sk");
        post("http://api.example/followuser", "user_id", jana, "follower_id", peter);
        post("http://api.example/reviewuser", "user_id", jana, "reviewer_id", peter, "rating", "4");
        // Category 2 is the one this profile shows as "Kultura" among the favorite activities.
        addEvent(jana, "Koncert na hrade", 2, 24, FUTURE, false);
        logIn("jana@go.sk");
        startMain();
        menu(IGoActivity.FRAG_USER_PROFILE);
        waitFor(() -> content() instanceof FragmentUserProfile);

        View profile = contentView();
        assertEquals("Jana Nová", text(profile, R.id.user_name));
        assertEquals("1", text(profile, R.id.users));
        assertEquals("Kultura", text(profile, R.id.favoriteActivities));
        // Peter's rating of 4 fills the star bar to 400, so the bar shows the rating times 100.
        assertEquals(400, ((ProgressBar) profile.findViewById(R.id.progressBarStars)).getProgress());
        waitFor(() -> rows().getCount() == 1);
        // Each check opens the dialog again and waits until the loaded follower list holds exactly
        // the one follower.
        waitFor(() -> followersDialog().getItems() != null && followersDialog().getItems().size() == 1);
        assertEquals("Peter Malý", followersDialog().getItems().get(0).toString());

        // back from a follower's profile, each list holds what the server has now, once
        post("http://api.example/followuser", "user_id", jana, "follower_id", register("Zuzana", "Petrová", "zuzana@go.sk"));
        addEvent(jana, "Divadlo", 2, 25, FUTURE, false);
        // Picking the first follower opens their profile; popping back must reload the events and
        // followers at 2 each, not append them to the earlier rows.
        choose(0);
        waitFor(() -> content() instanceof FragmentUnkownProfile);
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> rows().getCount() == 2);
        waitFor(() -> followersDialog().getItems().size() == 2);

        // a gallery whose rows have no file path
        ShadowContentResolver.registerProviderInternal("gallery.example", new ContentProvider() {
            // The provider returns only a display-name column, so the picked gallery row resolves
            // to no file path.
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(new String[]{"_display_name"});
                rows.addRow(new Object[]{"nova.png"});
                return rows;
            }
            public String getType(Uri uri) { return "image/png"; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        profile.findViewById(R.id.profile_image).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/images/1")));
        shadowOf(Looper.getMainLooper()).idle();
        // Even for that pick the crop view is shown.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.crope_image).getVisibility());

        File picture = picture("nova.png", 300, 200);
        profile.findViewById(R.id.profile_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.crope_image).getVisibility());
        // Cropping uploads the 300x200 picture; the server then serves the avatar at 150x150 and
        // both the prefs and the login answer point to it.
        profile.findViewById(R.id.crop).performClick();
        waitFor(() -> "Avatar zmenený".equals(ShadowToast.getTextOfLatestToast()));

        String avatar = "http://backend.example/avatars/nova.png";
        assertEquals(View.GONE, profile.findViewById(R.id.crope_image).getVisibility());
        assertEquals(avatar, app.getSharedPreferences("MyPrefs", 0).getString("user_avatar", null));
        assertEquals(avatar, post("http://api.example/login", "user_email", "jana@go.sk", "user_password", "heslo")
                .getJSONObject("data").getString("user_avatar"));
        Bitmap served = android.graphics.BitmapFactory.decodeStream(new java.net.URL(avatar).openStream());
        assertEquals(150, served.getWidth());
        assertEquals(150, served.getHeight());

        // an upload that ends after the profile was left
        profile.findViewById(R.id.profile_image).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("druha.png", 300, 200))));
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.crop).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.GONE, profile.findViewById(R.id.crope_image).getVisibility());
        menu(IGoActivity.FRAG_SEARCH);
        ((EditText) contentView().findViewById(R.id.nadpis)).setText("Malý");
        contentView().findViewById(R.id.hladat).performClick();
        waitFor(() -> rows().getCount() == 1);
        // The upload still finishes after the profile was left and the server keeps the second
        // picture as the avatar.
        assertEquals("http://backend.example/avatars/druha.png", post("http://api.example/login", "user_email",
                "jana@go.sk", "user_password", "heslo").getJSONObject("data").getString("user_avatar"));

        // a crop that ends after the profile was left
        menu(IGoActivity.FRAG_USER_PROFILE);
        waitFor(() -> content() instanceof FragmentUserProfile);
        profile.findViewById(R.id.profile_image).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("tretia.png", 300, 200))));
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.crop).performClick();
        menu(IGoActivity.FRAG_SEARCH);
    }

    @Test
    public void anotherUsersProfileIsFollowedAndUnfollowedAndShowsTheirActivities() throws Exception {
        String jana = register("Jana", "Nová", "jana@go.sk");
        register("Peter", "Malý", "peter@go.sk");
        addEvent(jana, "Koncert na hrade", 2, 24, FUTURE, false);
        logIn("peter@go.sk");
        startMain();
        // Peter opens Jana's profile by id, which loads her name, her one event and a follower
        // count of 0.
        activity.showSelectedProfile(jana);
        waitFor(() -> "Jana Nová".equals(text(contentView(), R.id.vrchne_meno)));
        waitFor(() -> rows().getCount() == 1);

        View profile = contentView();
        assertEquals("0", text(profile, R.id.users));
        // Following switches the visible button and raises the count to 1, which matches the one
        // follower the server reports; unfollowing reverses both.
        profile.findViewById(R.id.followme).performClick();
        waitFor(() -> profile.findViewById(R.id.following_btn).getVisibility() == View.VISIBLE);
        assertEquals("1", text(profile, R.id.users));
        assertEquals(1, get("http://go-api.example/whofollow/" + jana).getJSONArray("data").length());

        profile.findViewById(R.id.following_btn).performClick();
        waitFor(() -> profile.findViewById(R.id.followme).getVisibility() == View.VISIBLE);
        assertEquals("0", text(profile, R.id.users));
        assertEquals(0, get("http://go-api.example/whofollow/" + jana).getJSONArray("data").length());
    }

    @Test
    public void anotherUsersProfileShowsItsListsOnceOnReturnAndAnUnknownIdShowsNothing() throws Exception {
        String jana = register("Jana", "Nová", "jana@go.sk");
        String peter = register("Peter", "Malý", "peter@go.sk");
        String zuzana = register("Zuzana", "Petrová", "zuzana@go.sk");
        post("http://api.example/followuser", "user_id", jana, "follower_id", zuzana);
        addEvent(jana, "Koncert na hrade", 2, 24, FUTURE, false);
        logIn("peter@go.sk");
        startMain();
        // Asking for an id the server does not know first, then for Jana, must still end with
        // Jana's data on screen.
        activity.showSelectedProfile("99"); // an id the server does not know
        activity.showSelectedProfile(jana);
        waitFor(() -> "Jana Nová".equals(text(contentView(), R.id.vrchne_meno)));
        waitFor(() -> rows().getCount() == 1);
        waitFor(() -> followersDialog().getItems() != null && followersDialog().getItems().size() == 1);

        // These changes happen after the lists were loaded, so only the reload on return can show
        // them.
        post("http://api.example/followuser", "user_id", jana, "follower_id", peter);
        addEvent(jana, "Divadlo", 2, 25, FUTURE, false);
        choose(0);
        waitFor(() -> "Zuzana Petrová".equals(text(contentView(), R.id.vrchne_meno)));
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> rows().getCount() == 2);
        waitFor(() -> followersDialog().getItems().size() == 2);
    }

    @Test
    public void aRecycledRowWithoutAnAvatarShowsNoOtherUsersAvatar() throws Exception {
        // The avatar is a local file Uri, loaded from disk, while Jana's row has an empty avatar.
        String avatar = Uri.fromFile(picture("peter.png", 40, 40)).toString();
        ListView parent = new ListView(app);
        Search_adapter hits = new Search_adapter(app, new ArrayList<>(Arrays.asList(
                new Search_construct("1", "Peter", "Malý", avatar), new Search_construct("2", "Jana", "Nová", ""))));
        UserAdapter users = new UserAdapter(app, new ArrayList<>(Arrays.asList(
                new Usery("Peter Malý", avatar), new Usery("Jana Nová", ""))));
        // Both adapters get the same check: bind Peter's row, wait for his avatar, then rebind
        // that view for Jana.
        for (ArrayAdapter<?> adapter : Arrays.asList(hits, users)) {
            View row = adapter.getView(0, null, parent);
            ImageView image = row.findViewById(R.id.profile_image);
            // Picasso hands its loads over in batches, after a delay on the clock
            waitFor(() -> {
                // Advancing the clock by 200 ms per step lets the delayed batches be delivered
                // before the drawable is checked.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return image.getDrawable() != null;
            });
            Drawable peters = image.getDrawable();
            adapter.getView(1, row, parent);
            shadowOf(Looper.getMainLooper()).idle();
            // The recycled row must not keep Peter's drawable once it shows Jana, who has no
            // avatar.
            assertNotSame(peters, image.getDrawable());
        }
    }

    @Test
    public void theAgeCountsOnlyBirthdaysAlreadyReached() {
        // Born 1 March 1992: on 1 March 2025 the age is 33, but on 28 February 2025 the birthday
        // has not yet come, so the age is 32.
        Calendar leapBirthday = new GregorianCalendar(1992, Calendar.MARCH, 1);
        Calendar sameDay = new GregorianCalendar(2025, Calendar.MARCH, 1);
        Calendar dayBefore = new GregorianCalendar(2025, Calendar.FEBRUARY, 28);
        assertEquals(33, FragmentUserProfile.getDiffYears(leapBirthday.getTime(), sameDay.getTime()));
        assertEquals(32, FragmentUserProfile.getDiffYears(leapBirthday.getTime(), dayBefore.getTime()));
        assertEquals(33, FragmentUnkownProfile.getDiffYears(leapBirthday.getTime(), sameDay.getTime()));
    }
}
