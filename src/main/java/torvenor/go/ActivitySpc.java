/*
 * Hosts the app's main screen: a toolbar, a category page bar and one content fragment. The
 * options menu and IGoActivity calls from the fragments switch what is shown. showScreen clears
 * the back stack and builds a menu screen, and showContent swaps the content, after which
 * updatePageBar shows the page bar only beside category events. mPage, mShowMap and mScreen record
 * where the user is, while mEvents, mMyEvents and mLocation are handed to newly built fragments.
 * Registered fragments hear of a new location and, on the map, of page changes.
 */
package torvenor.go;

import torvenor.go.api.GoApi;
import torvenor.go.api.QueryJsonListener;
import torvenor.go.data.ActGpsLocation;
import torvenor.go.data.Event;
import torvenor.go.helper.UiHelper;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen. A top bar, the category page bar and the content, where the menu and the fragments'
 * calls open each screen; it keeps the loaded events and the last known location for them.
 */
public class ActivitySpc extends FragmentActivity implements IGoActivity
{
    /**
     * Screens the menu opens, in the order of R.array.menuScreens; each item's id is the screen.
     */
    private static final int[] MENU_SCREENS = {FRAG_EVENTS_LIST, FRAG_SHOW_MAP, FRAG_MY_EVENTS, FRAG_ADD_EVENT,
            FRAG_SEARCH, FRAG_USER_PROFILE, FRAG_SETTINGS, FRAG_NOTIFICATION};

    /**
     * Top bar backgrounds of the four categories, indexed by page.
     */
    private static final int[] PAGE_BARS = {R.drawable.sport_bar, R.drawable.culture_bar, R.drawable.party, R.drawable.social_bar2};

    /**
     * Fragments added through registerFragUpdates; callbacks loop over a copy, so a fragment may
     * unregister while it is being called.
     */
    private final ArrayList<IGoFragment> mFragListeners = new ArrayList<>();
    private SharedPreferences prefs;
    private TextView mTitle;
    private View mToolbar;
    private View mPageBar;
    /**
     * Last events handed over by updateEvents and updateMyEvents, passed to new list and map
     * fragments; eventCreated sets both to null.
     */
    private Event[] mEvents;
    private Event[] mMyEvents;
    /**
     * Null until updateLocation finds a last known location.
     */
    private ActGpsLocation mLocation;
    /**
     * Category page from 0 to PAGE_BARS.length - 1, kept in that range by pageSelect.
     */
    private int mPage;
    /**
     * True when the category events show as a map rather than a list.
     */
    private boolean mShowMap;
    /**
     * Last menu screen shown; refreshFragment rebuilds it, and showOwnProfile checks it before
     * showing a late answer.
     */
    private int mScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spc);
        prefs = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        mToolbar = findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbarTitle);
        mTitle.setTypeface(UiHelper.getBoldHelvetica(this));
        mPageBar = findViewById(R.id.pageBar);
        findViewById(R.id.toolbarMenu).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openOptionsMenu();
            }
        });
        // Popping a detail or form off the back stack does not pass through showContent, so the
        // bar is refreshed here as well.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                updatePageBar();
            }
        });

        // Without a granted permission, the location is read only once onRequestPermissionsResult
        // finds it granted.
        if (hasLocationPermission()) {
            updateLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS);
        }
        // The hodnotenie boolean extra, when true, opens the notification screen instead of the
        // events list.
        showScreen(getIntent().getBooleanExtra("hodnotenie", false) ? FRAG_NOTIFICATION : FRAG_EVENTS_LIST);
    }

    private boolean hasLocationPermission()
    {
        // Either fine or coarse access is enough for updateLocation.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks the permission instead of reading grantResults, so a grant of coarse access
        // alone also counts.
        if (requestCode == REQUEST_PERMISSIONS && hasLocationPermission()) {
            updateLocation();
        }
    }

    /**
     * Both callers check hasLocationPermission before calling.
     */
    @SuppressWarnings("MissingPermission")
    private void updateLocation()
    {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first and the network provider only when GPS has no fix; with neither,
        // mLocation, the prefs and the fragments stay as they were.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            mLocation = new ActGpsLocation(location.getLatitude(), location.getLongitude());
            // The coordinates are kept in the prefs as strings under mLatitude and mLongitude.
            prefs.edit().putString("mLatitude", String.valueOf(location.getLatitude()))
                    .putString("mLongitude", String.valueOf(location.getLongitude())).apply();
            for (IGoFragment fragment : new ArrayList<>(mFragListeners)) {
                fragment.showMapLocation(location.getLatitude(), location.getLongitude());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        String[] titles = getResources().getStringArray(R.array.menuScreens);
        for (int i = 0; i < MENU_SCREENS.length; i++) {
            // Each item's id is its screen constant and its order is the index, so titles needs at
            // least MENU_SCREENS.length entries.
            menu.add(Menu.NONE, MENU_SCREENS[i], i, titles[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        for (int screen : MENU_SCREENS) {
            if (screen == item.getItemId()) {
                showScreen(screen);
                return true;
            }
        }
        // Ids that match no screen go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens one of the menu's screens in place of whatever was shown, with an empty back stack.
     */
    private void showScreen(int screen)
    {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; doing it immediately keeps
        // the new content from landing on top of an old detail.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mScreen = screen;
        String[] titles = getResources().getStringArray(R.array.menuScreens);
        for (int i = 0; i < MENU_SCREENS.length; i++) {
            if (MENU_SCREENS[i] == screen) {
                setNameToolbar(titles[i]);
            }
        }
        // Screens that are not category pages also take the current category's bar.
        setToolbarBackground(PAGE_BARS[mPage]);
        // A screen missing from these cases keeps the current content, though the back stack is
        // already cleared.
        switch (screen) {
            case FRAG_EVENTS_LIST:
                mShowMap = false;
                showPage();
                break;
            case FRAG_SHOW_MAP:
                mShowMap = true;
                showPage();
                break;
            case FRAG_MY_EVENTS:
                showContent(FragmentMyEvents.newInstance(prefs.getString("user_id", null), mMyEvents), false);
                break;
            case FRAG_ADD_EVENT:
                // ADD_EVENT_MAP as the category puts the map in add mode, which updatePageBar
                // reads to hide the page bar.
                showContent(FragmentMap.newInstance(IGoFragment.ADD_EVENT_MAP, mEvents, mLocation, mPage), false);
                break;
            case FRAG_SEARCH:
                showContent(FragmentSearch.newInstance(null, null), false);
                break;
            case FRAG_USER_PROFILE:
                // The profile arrives asynchronously, and the previous content stays until then.
                showOwnProfile();
                break;
            case FRAG_SETTINGS:
                showContent(FragmentSettings.newInstance(null), false);
                break;
            case FRAG_NOTIFICATION:
                showContent(Notification.newInstance(null), false);
                break;
        }
    }

    /**
     * Shows the current category's events, as a map or a list, under its page bar.
     */
    private void showPage()
    {
        showPageBar();
        showContent(pageContent(), false);
    }

    private void showPageBar()
    {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pageBar, FragmentPageBar.newInstance(mPage, mShowMap))
                .commit();
    }

    private Fragment pageContent()
    {
        // The map gets mPage both as the events category and as the page; the FRAG_ADD_EVENT map
        // differs in passing ADD_EVENT_MAP as the category.
        return mShowMap ? FragmentMap.newInstance(mPage, mEvents, mLocation, mPage)
                : CategoryFragment.newInstance(mPage, mEvents);
    }

    private void showContent(Fragment fragment, boolean addToBackStack)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment);
        // Only details, profiles and the add form go on the back stack, so back returns from them
        // to the screen underneath.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // Runs the replace now, so that findFragmentById in updatePageBar sees the new fragment
        // instead of the old one.
        getSupportFragmentManager().executePendingTransactions();
        updatePageBar();
    }

    /**
     * The page bar belongs to the events of a category, as a list or as a map that is not adding.
     */
    private void updatePageBar()
    {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.content);
        // For example, a category list or a map built by pageContent shows the bar, while the
        // add-event map, whose eventsCategory is ADD_EVENT_MAP, and every other screen hide it.
        boolean eventsShown = content instanceof CategoryFragment || (content instanceof FragmentMap
                && content.getArguments().getInt("eventsCategory") != IGoFragment.ADD_EVENT_MAP);
        mPageBar.setVisibility(eventsShown ? View.VISIBLE : View.GONE);
    }

    private void showOwnProfile()
    {
        // The user_id from the prefs fills both user slots of the query.
        final String userId = prefs.getString("user_id", null);
        GoApi.getApi(this).query("http://go-api.example/userprofile/" + userId + "/" + userId, new QueryJsonListener()
        {
            @Override
            public void onJsonQuery(JSONObject jsonObject)
            {
                try {
                    // Only the first entry of data is read; a missing key throws JSONException,
                    // which is logged, and the content is left as it is.
                    JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
                    // A late answer that comes after the user moved to another screen, or while
                    // the activity finishes, is dropped so that it does not replace that screen.
                    if (mScreen == FRAG_USER_PROFILE && !isFinishing()) {
                        showContent(FragmentUserProfile.newInstance(null, data.getString("user_review"),
                                data.getString("number_of_followers"), data.getString("favourite_category_name")), false);
                    }
                } catch (JSONException e) {
                    logMsg("profile parse fail " + e.getMessage());
                }
            }
        });
    }

    public void setNameToolbar(String name)
    {
        mTitle.setText(name);
    }

    public void setToolbarBackground(int resId)
    {
        mToolbar.setBackgroundResource(resId);
    }

    public void showSelectedProfile(String userId)
    {
        // Added to the back stack, so back returns to the screen the profile was opened from.
        showContent(FragmentUnkownProfile.newInstance(userId), true);
    }

    public void loadAvatar(String url)
    {
        // Searched in the whole window, so nothing loads when the shown content has no such view.
        View avatar = findViewById(R.id.profile_image);
        if (avatar != null) {
            Picasso.with(this).load(url).into((ImageView) avatar);
        }
    }

    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token hides the keyboard whichever field has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * The text read in inFormat and written in outFormat; text that does not match is returned as
     * it is.
     */
    public String formateDateFromstring(String inFormat, String outFormat, String text)
    {
        try {
            // Locale.US keeps month names and digits independent of the device locale. For
            // example, yyyy-MM-dd HH:mm:ss to dd/MM/yyyy HH:mm:ss turns 2099-06-01 18:30:00 into
            // 01/06/2099 18:30:00.
            return new SimpleDateFormat(outFormat, Locale.US).format(new SimpleDateFormat(inFormat, Locale.US).parse(text));
        } catch (ParseException e) {
            logMsg("date parse fail " + text);
            return text;
        }
    }

    public void setNotificationsSwitch(String value)
    {
        // Stored as given, under notification_typ.
        prefs.edit().putString("notification_typ", value).apply();
    }

    /**
     * Lets the user (forUserId) rate fromUserId from 1 to 5 and posts the rating.
     */
    public void review_user(final String forUserId, final String fromUserId)
    {
        new MaterialDialog.Builder(this)
                .title(R.string.reviewTitle)
                .titleGravity(GravityEnum.CENTER)
                .items(R.array.reviewRatings)
                .itemsCallback(new MaterialDialog.ListCallback()
                {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text)
                    {
                        // The rated user goes in user_id and the rater in reviewer_id.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("user_id", fromUserId);
                        params.put("reviewer_id", forUserId);
                        // which is the zero-based position, so the first item posts 1 and the
                        // fifth posts 5, provided reviewRatings lists them in that order.
                        params.put("rating", String.valueOf(which + 1));
                        GoApi.getApi(ActivitySpc.this).jsonPostRequest(ActivitySpc.this, GoApi.REVIEW_USER, params, null, null);
                    }
                })
                .show();
    }

    @Override
    public void registerFragUpdates(IGoFragment fragListener)
    {
        // There is no check for duplicates, so a fragment added twice gets each callback twice.
        mFragListeners.add(fragListener);
    }

    @Override
    public void unregisterFragUpdates(IGoFragment fragListener)
    {
        // List.remove drops a single occurrence.
        mFragListeners.remove(fragListener);
    }

    @Override
    public void authorSearch(JSONArray jsonArray)
    {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.content);
        // An answer that arrives after the search screen was left is dropped.
        if (content instanceof FragmentSearch) {
            ((FragmentSearch) content).onAuthorSearch(jsonArray);
        }
    }

    @Override
    public void refreshFragment()
    {
        // Goes through showScreen, so any detail on the back stack is discarded.
        showScreen(mScreen);
    }

    @Override
    public void updateEvents(Event[] events)
    {
        // The array is only cached; the shown fragment is not redrawn.
        mEvents = events;
    }

    @Override
    public void updateMyEvents(Event[] events)
    {
        mMyEvents = events;
    }

    @Override
    public void showSelectedEvent(Event ev, boolean isMyEvent, int eventsCategory)
    {
        // On the back stack, so back returns to the list or map the event came from.
        showContent(FragmentEventDetail.newInstance(ev, isMyEvent, eventsCategory), true);
    }

    @Override
    public void showEventsAfterRemove()
    {
        // Removing an event returns to the events in the same way as creating one.
        eventCreated();
    }

    @Override
    public void addFollow()
    {
        changeFollowers(1);
    }

    @Override
    public void unFollow()
    {
        changeFollowers(-1);
    }

    private void changeFollowers(int change)
    {
        TextView users = (TextView) findViewById(R.id.users);
        if (users != null) {
            try {
                // For example, 7 with a change of 1 becomes 8; text that is not a whole number is
                // logged and left unchanged, and a screen without the view is skipped.
                users.setText(String.valueOf(Integer.parseInt(users.getText().toString()) + change));
            } catch (NumberFormatException e) {
                logMsg("followers not a number " + users.getText());
            }
        }
    }

    @Override
    public void showMapOnPage(boolean doShow)
    {
        // A call with the current mode does nothing; mScreen follows the mode, so refreshFragment
        // rebuilds the same view.
        if (mShowMap != doShow) {
            mShowMap = doShow;
            mScreen = doShow ? FRAG_SHOW_MAP : FRAG_EVENTS_LIST;
            showContent(pageContent(), false);
        }
    }

    @Override
    public void pageSelect(int page)
    {
        // page is a step, and adding PAGE_BARS.length keeps the sum non-negative for steps down to
        // -4. So 0 with -1 gives 3, and 3 with +1 gives 0.
        mPage = (mPage + page + PAGE_BARS.length) % PAGE_BARS.length;
        setToolbarBackground(PAGE_BARS[mPage]);
        showPageBar();
        // A shown map stays, and the registered fragments switch its category; a list is rebuilt
        // for the new page.
        if (mShowMap) {
            for (IGoFragment fragment : new ArrayList<>(mFragListeners)) {
                fragment.setMapFunction(mPage);
            }
        } else {
            showContent(pageContent(), false);
        }
    }

    @Override
    public void addNewEvent(double lat, double lng)
    {
        // The form gets the tapped point and the current page, and goes on the back stack so that
        // back returns to the map.
        showContent(FragmentAddEvent.newInstance(lat, lng, mPage), true);
    }

    /**
     * Back to the events, fetched anew so that a created or removed event shows.
     */
    @Override
    public void eventCreated()
    {
        // Clearing the caches means the rebuilt fragments get null instead of the old arrays.
        mEvents = null;
        mMyEvents = null;
        // showScreen also pops the add form or detail off the back stack.
        showScreen(mShowMap ? FRAG_SHOW_MAP : FRAG_EVENTS_LIST);
    }

    private void logMsg(String msg)
    {
        UiHelper.logMsgWithClassName(this, msg);
    }
}
