package torvenor.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PeopleTest extends GoTestBase {

    private static final String FUTURE = "2099-06-01 18:30:00";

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
        waitFor(() -> rows().getCount() == 2);
        View hit = rows().getView(1, null, ((ListFragment) content()).getListView());
        assertEquals("Zuzana Petrová", text(hit, R.id.activityName));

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
        addEvent(jana, "Koncert na hrade", 2, 24, FUTURE, false);
        logIn("jana@go.sk");
        startMain();
        menu(IGoActivity.FRAG_USER_PROFILE);
        waitFor(() -> content() instanceof FragmentUserProfile);

        View profile = contentView();
        assertEquals("Jana Nová", text(profile, R.id.user_name));
        assertEquals("1", text(profile, R.id.users));
        assertEquals("Kultura", text(profile, R.id.favoriteActivities));
        assertEquals(400, ((ProgressBar) profile.findViewById(R.id.progressBarStars)).getProgress());
        waitFor(() -> rows().getCount() == 1);
        waitFor(() -> followersDialog().getItems() != null && followersDialog().getItems().size() == 1);
        assertEquals("Peter Malý", followersDialog().getItems().get(0).toString());

        File picture = picture("nova.png", 300, 200);
        profile.findViewById(R.id.profile_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.crope_image).getVisibility());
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
    }

    @Test
    public void anotherUsersProfileIsFollowedAndUnfollowedAndShowsTheirActivities() throws Exception {
        String jana = register("Jana", "Nová", "jana@go.sk");
        register("Peter", "Malý", "peter@go.sk");
        addEvent(jana, "Koncert na hrade", 2, 24, FUTURE, false);
        logIn("peter@go.sk");
        startMain();
        activity.showSelectedProfile(jana);
        waitFor(() -> "Jana Nová".equals(text(contentView(), R.id.vrchne_meno)));
        waitFor(() -> rows().getCount() == 1);

        View profile = contentView();
        assertEquals("0", text(profile, R.id.users));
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
    public void theAgeCountsOnlyBirthdaysAlreadyReached() {
        Calendar leapBirthday = new GregorianCalendar(1992, Calendar.MARCH, 1);
        Calendar sameDay = new GregorianCalendar(2025, Calendar.MARCH, 1);
        Calendar dayBefore = new GregorianCalendar(2025, Calendar.FEBRUARY, 28);
        assertEquals(33, FragmentUserProfile.getDiffYears(leapBirthday.getTime(), sameDay.getTime()));
        assertEquals(32, FragmentUserProfile.getDiffYears(leapBirthday.getTime(), dayBefore.getTime()));
        assertEquals(33, FragmentUnkownProfile.getDiffYears(leapBirthday.getTime(), sameDay.getTime()));
    }
}
