/*
 * Shows another user's profile screen: their details, their recent activities and who follows
 * them, plus follow and unfollow buttons. The viewed user's id comes from the fragment arguments,
 * and the viewer's id comes from the MyPrefs shared preferences. onViewCreated wires the views and
 * fires three independent queries: profile, activities and followers. Each response fills its own
 * views or lists when it arrives. onClick switches between the profile panel and the activity list
 * through switchView, and opens a followers dialog built from the two follower lists that the
 * followers query fills.
 */
package torvenor.go;

import torvenor.go.api.GoApi;
import torvenor.go.api.QueryJsonListener;
import torvenor.go.data.LastActivitiesConstruct;
import torvenor.go.helper.UiHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a user profile. Needs user_id as argument
 */
public class FragmentUnkownProfile extends ListFragment implements View.OnClickListener {
    /**
     * Backing list handed to the adapter in onViewCreated; GetLastActivities replaces its contents
     * in place so the adapter keeps the same list object.
     */
    private final ArrayList<LastActivitiesConstruct> mLastActivitiesList = new ArrayList<>();
    private LastActivitiesAdapter mListAdapter;
    private View mUserProfile, mProfileInfo, mProfileLastActive;
    private ListView mListActivities;
    private String user_id, follower_id;
    private String name, last_name, birthday_string, registered;
    private String avatar;
    private TextView favorite_activites;
    /**
     * Parallel lists filled by the followers query: entry i of name_follower is the display name
     * for the id at entry i of id_follower, which the dialog relies on when mapping a tapped row
     * back to an id.
     */
    ArrayList<String> name_follower = new ArrayList<String>();
    ArrayList<String> id_follower = new ArrayList<String>();
    private String birthday;
    /**
     * The id is stored under the "user_id" key, but onCreate reads it into follower_id, so inside
     * this class follower_id means the profile being viewed.
     */
    public static FragmentUnkownProfile newInstance(String user_idcko) {

        FragmentUnkownProfile fragmentUserProfile = new FragmentUnkownProfile();

        Bundle args = new Bundle();
        args.putString("user_id", user_idcko);
        fragmentUserProfile.setArguments(args);
        return fragmentUserProfile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null only when the fragment was built through newInstance or given
        // arguments some other way.
        follower_id = getArguments().getString("user_id");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // This local shadows the user_id field, so every listener below captures the preference
        // value, which is null if MyPrefs holds no "user_id".
        final String user_id = prefs.getString("user_id", null);

        Typeface typeface = UiHelper.getBoldHelvetica(getActivity());

        // set typeface for header
        ((TextView) view.findViewById(R.id.name)).setTypeface(typeface);
        favorite_activites = (TextView) view.findViewById(R.id.favoriteActivities);
        favorite_activites.setTypeface(UiHelper.getLightHelvetica(getActivity()));
        ((TextView) view.findViewById(R.id.age)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.favorite)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.registered)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.review)).setTypeface(typeface);
        TextView following = ((TextView) view.findViewById(R.id.following));
        following.setTypeface(typeface);
        following.setOnClickListener(this);

        final Button followme = (Button)view.findViewById(R.id.followme);
        final Button followwing_me = (Button)view.findViewById(R.id.following_btn);
        followme.setTypeface(typeface);
        followwing_me.setTypeface(typeface);

        followme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewed profile goes in as "user_id" and the viewer from preferences goes in
                // as "follower_id". The unfollow button below sends the same pair.
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(follower_id)); // user_id
                params.put("follower_id", String.valueOf(user_id));     // follower_id
                // The button swap sits in the Runnable passed to jsonPostRequest, so the visible
                // button changes only when GoApi runs that Runnable, not when the click happens.
                GoApi.getApi(getActivity()).jsonPostRequest(getActivity(), GoApi.ADD_FOLLOW, params, null, new Runnable() {
                    @Override
                    public void run() {
                        followwing_me.setVisibility(View.VISIBLE);
                        followme.setVisibility(View.GONE);
                    }
                });

            }
        });


        // Mirror of the follow button: posts UN_FOLLOW with the same parameters and swaps the
        // buttons back.
        followwing_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(follower_id)); // user_id
                params.put("follower_id", String.valueOf(user_id));     // follower_id
                GoApi.getApi(getActivity()).jsonPostRequest(getActivity(), GoApi.UN_FOLLOW, params, null, new Runnable() {
                    @Override
                    public void run() {
                        followwing_me.setVisibility(View.GONE);
                        followme.setVisibility(View.VISIBLE);
                    }
                });

            }
        });




        // get views for switcher
        mListActivities = (ListView) view.findViewById(android.R.id.list);
        mUserProfile = view.findViewById(R.id.userProfile);

        mProfileInfo = view.findViewById(R.id.profileInfo);
        mProfileInfo.setOnClickListener(this);
        mProfileLastActive = view.findViewById(R.id.profileLastActive);
        mProfileLastActive.setOnClickListener(this);


        final Typeface helveticaLight = UiHelper.getLightHelvetica(getActivity());
        final TextView us_age = (TextView) view.findViewById(R.id.user_age);
        final TextView vrchne_meno = (TextView) view.findViewById(R.id.vrchne_meno);
        vrchne_meno.setTypeface(typeface);
        final TextView users = (TextView) view.findViewById(R.id.users);
        users.setTypeface(helveticaLight);
        users.setOnClickListener(this);
        us_age.setTypeface(helveticaLight);
        final TextView us_name = (TextView) view.findViewById(R.id.user_name);
        us_name.setTypeface(helveticaLight);

        final TextView us_registered = (TextView) view.findViewById(R.id.user_registered);
        us_registered.setTypeface(helveticaLight);
        final ImageView img = (ImageView) view.findViewById(R.id.profile_image);
        final ImageView full_screen = (ImageView) view.findViewById(R.id.full_screen);
        final FrameLayout frame_full = (FrameLayout) view.findViewById(R.id.full_frame);



        // load profile
        Bundle args = getArguments();



        // init list
        mListAdapter = new LastActivitiesAdapter(getActivity(), mLastActivitiesList);
        // The adapter is set before any query starts, so activity results can land in
        // mLastActivitiesList at any point afterwards.
        setListAdapter(mListAdapter);

        // The URL carries both the viewed id and the viewer's id, and the response's "following"
        // flag decides which follow button is shown.
        GoApi.getApi(getActivity()).query("http://go-api.example/userprofile/" + follower_id +"/"+user_id, new QueryJsonListener() {
            @Override
            public void onJsonQuery(JSONObject jsonObject) {
                // The response may arrive after the fragment has detached; without an activity,
                // the later casts to ActivitySpc and the Picasso context lookups are skipped.
                if (getActivity() != null) {
                    // Default rating used when "user_review" cannot be parsed as a float.
                    float progress = 5;
                    try {

                        // Only the first object of the "data" array is read. A missing key or an
                        // empty array throws JSONException, which returns before any name, date or
                        // avatar is rendered.
                        JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);


                        String number_of_following = data.getString("number_of_followers");

                        users.setText(number_of_following);

                        String review = data.getString("user_review");

                        avatar = data.getString("user_avatar");

                        // The follow buttons are toggled with INVISIBLE here, unlike GONE in the
                        // click callbacks, so here the hidden button keeps its layout space.
                        Boolean following = data.getBoolean("following");

                        String favourite_activites = data.getString("favourite_category_name");
                        favorite_activites.setText(favourite_activites);

                        // org.json's getString turns a JSON null into the text "null", so that
                        // case is shown as "-".
                        if(favorite_activites.getText().toString().equals("null"))
                        {
                            favorite_activites.setText("-");
                        }


                        if(following == true)
                        {
                            followwing_me.setVisibility(View.VISIBLE);
                            followme.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            followwing_me.setVisibility(View.INVISIBLE);
                            followme.setVisibility(View.VISIBLE);
                        }



                        name = data.getString("user_name");
                        last_name = data.getString("user_lastname");

                        birthday_string = data.getString("user_birthday");
                        registered = data.getString("user_registered");
                        if (review == null) {
                            progress = 5;
                        } else {
                            try {
                                // A non-numeric review is logged and leaves progress at 5.
                                progress = Float.parseFloat(review);
                            } catch (NumberFormatException numex) {
                                logMsg("progress float fail " + numex.getMessage());
                            }
                        }

                        // Log.i with a null message would throw, but getString has already
                        // produced a string here.
                        Log.i("REVIEW",review);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    ProgressBar progressStars = (ProgressBar) view.findViewById(R.id.progressBarStars);
                    // Scales the rating by 100, so a review of "3.5" sets progress 350 and the
                    // unparsed default of 5 sets 500; the bar's maximum comes from the layout.
                    progressStars.setProgress((int) (progress * 100));
                    us_name.setText(name + " " + last_name);

                    // Birthdays must be "yyyy-MM-dd". A ParseException skips the age text and
                    // leaves the age view as inflated.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                    Date birthday = null;
                    try {
                        birthday = sdf.parse(birthday_string);

                        Date last = new Date();

                        // Age in whole years between the birthday and now, using getDiffYears.
                        int roky = getDiffYears(birthday, last);
                        us_age.setText(String.valueOf(roky));


                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // Turns dashes into slashes so a value shaped like "yyyy-MM-dd hh:mm:ss"
                    // matches the input pattern passed to formateDateFromstring next.
                    String mregistered = registered.replace("-", "/");


                    // Casting requires the host activity to be an ActivitySpc, or this throws
                    // ClassCastException.
                    String registered_go = ((ActivitySpc) getActivity()).formateDateFromstring("yyyy/MM/dd hh:mm:ss", "dd/MM/yyyy", mregistered);
                    us_registered.setText(registered_go);
                    vrchne_meno.setText(name + " " + last_name);


                    // The full-screen image is loaded for any non-empty avatar, including the
                    // placeholder and "null" values handled below.
                    if (!TextUtils.isEmpty(avatar))
                        Picasso.with(getContext()).load(avatar).into(full_screen);


                    if ("www.avatar.sk".equals(avatar)) {
                        img.setImageResource(R.drawable.unknown);

                    } else if (TextUtils.isEmpty(avatar) || "null".equals(avatar)) {


                    } else {
                        Picasso.with(getContext()).load(avatar).into(img);
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Tapping the avatar reveals the full-screen frame. Its own click
                                // listener, set on each avatar tap, hides it again.
                                frame_full.setVisibility(View.VISIBLE);


                                frame_full.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v)
                                    {
                                        frame_full.setVisibility(View.GONE);
                                    }
                                });


                            }
                        });

                    }
                }
            }
        });

        // load activities
        GoApi.getApi(getActivity()).query("http://go-api.example/useractivity/" + follower_id + "/20", new QueryJsonListener() {
            @Override
            public void onJsonQuery(JSONObject jsonObject) {
                // Parsing runs on the thread-pool executor, so it does not queue behind other
                // AsyncTasks on the default serial executor.
                new GetLastActivities().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject);
            }
        });
        GoApi.getApi(getActivity()).query("http://go-api.example/whofollow/" + follower_id, new QueryJsonListener() {
            @Override
            public void onJsonQuery(JSONObject jsonObject) {

                logMsg(jsonObject.toString());
                JSONArray followers = jsonObject.optJSONArray("data");
                // A missing or non-array "data" yields a count of 0, so the lists end up empty
                // instead of failing.
                int count = followers != null ? followers.length() : 0;
                // Clearing first means a repeated response replaces the followers instead of
                // appending duplicates.
                name_follower.clear();
                id_follower.clear();
                for(int i = 0; i < count; i++)
                {
                    try {
                        Log.i("DATA",jsonObject.toString());

                        JSONObject data = followers.getJSONObject(i);
                        // A JSONException for one follower is printed and the loop moves on to the
                        // next entry.
                        name_follower.add(data.getString("user_name") + " " + data.getString("user_lastname"));
                        id_follower.add(data.getString("user_id"));



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }


            }
        });


        // The profile panel is the starting view; the activity list stays invisible until
        // profileLastActive is tapped.
        switchView(true);
    }



    @Override
    public void onClick(View view) {
        // The follower count and the following label both open the same followers dialog.
        switch (view.getId()) {
            case R.id.profileInfo:
                switchView(true);
                break;
            case R.id.profileLastActive:
                switchView(false);
                break;
            case R.id.users:
            case R.id.following:


                // The dialog shows whatever name_follower holds at tap time. Before the followers
                // query returns, that list is empty.
                new MaterialDialog.Builder(getActivity())
                        .title("Your Followers")
                        .items(name_follower)
                        .itemsGravity(GravityEnum.CENTER)
                        .titleGravity(GravityEnum.CENTER)
                        .theme(Theme.LIGHT)
                        .itemsCallback(new MaterialDialog.ListCallback() {

                            // "which" indexes name_follower, and the matching id_follower entry
                            // goes to ActivitySpc.showSelectedProfile.
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                ((ActivitySpc) getContext()).showSelectedProfile(id_follower.get(which));

                            }
                        }).show();



                break;
        }
    }

    /**
     * Shows exactly one of the profile panel and the activity list, and dims the inactive tab
     * header to half opacity.
     */
    private void switchView(boolean userProfile) {
        mUserProfile.setVisibility(userProfile ? View.VISIBLE : View.INVISIBLE);
        mListActivities.setVisibility(userProfile ? View.INVISIBLE : View.VISIBLE);
        mProfileInfo.setAlpha(userProfile ? 1f : 0.5f);
        mProfileLastActive.setAlpha(userProfile ? 0.5f : 1f);
    }

    // handle json response
    private class GetLastActivities extends AsyncTask<JSONObject, Void, LastActivitiesConstruct[]> {
        /**
         * Runs off the main thread and only turns JSON into LastActivitiesConstruct objects; it
         * touches no views or shared lists.
         */
        @Override
        protected LastActivitiesConstruct[] doInBackground(JSONObject... params) {
            LastActivitiesConstruct[] result;
            try {
                JSONArray jsonArray = params[0].getJSONArray("data");
                result = new LastActivitiesConstruct[jsonArray.length()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = LastActivitiesConstruct.parseFromJson(jsonArray.getJSONObject(i));
                }
            } catch (JSONException e) {
                Log.e("json", "fail", e);
                // Any JSON failure, whether a missing "data" array or a bad entry, discards the
                // whole batch.
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(LastActivitiesConstruct[] result) {
            super.onPostExecute(result);
            // Runs on the main thread. A null result leaves the current list untouched; otherwise
            // the list is replaced and sortList is called on the adapter.
            if (result != null) {
                mLastActivitiesList.clear();
                mLastActivitiesList.addAll(Arrays.asList(result));
                mListAdapter.sortList();
            }
        }
    }

    /**
     * Whole years from first to last: the year difference, minus one if last falls before first's
     * month and day. With a year difference of 24, a birthday on the 15th of a month and today
     * being the 10th of the same month, the result is 23. Both dates use zero-based Calendar
     * months, so the comparison is consistent.
     */
    public static int getDiffYears(Date first, Date last) {


        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);



        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);


        // not yet had the anniversary this year
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    /**
     * Builds a Calendar for the US locale in the default time zone and sets it to the given date.
     */
    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    /**
     * Delegates to UiHelper, which receives this fragment along with the message.
     */
    private void logMsg(String msg) {
        UiHelper.logMsgWithClassName(this, msg);
    }
}
