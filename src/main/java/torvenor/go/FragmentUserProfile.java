/*
 * Shows a user's profile (full name, age, registration date, favourite category, rating bar,
 * follower count and avatar) on one tab and that user's recent activities on a second tab that
 * switchView toggles. The profile comes from the fragment arguments, or from the "MyPrefs" shared
 * preferences when no profile parcel was passed. onViewCreated binds the views and fills them,
 * then starts two JSON queries. One query's results go through GetLastActivities into the list
 * shared with the adapter. The other fills the parallel name and id_follower lists that the
 * follower dialogs read by index. Tapping the avatar opens an image picker, onActivityResult loads
 * the pick into the crop view, the crop button crops and saves it, and odoslatAvatar uploads the
 * saved file.
 */
package torvenor.go;

import torvenor.go.api.GoApi;
import torvenor.go.api.QueryJsonListener;
import torvenor.go.data.LastActivitiesConstruct;
import torvenor.go.data.UserProfile;
import torvenor.go.helper.UiHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUserProfile extends ListFragment implements View.OnClickListener {


    private View mUserProfile;
    private View mProfileInfo;
    private View mProfileLastActive;
    private ListView mListActivities;
    private LastActivitiesAdapter mListAdapter;
    /**
     * Final and shared by reference with mListAdapter, so its contents are replaced in place
     * rather than the list being swapped; the adapter keeps seeing the same list.
     */
    private final ArrayList<LastActivitiesConstruct> mLastActivitiesList = new ArrayList<>();
    private ImageView img;
    public static final int ACTIVITY_SELECT_IMAGE = 1234;
    private final static int SELECT_PICTURE = 1;
    private final static int SELECT_CROP = 2;
    private ProgressBar progressBar;
    private CropImageView cropImageView;
    private FrameLayout crop_image_frameview;
    /**
     * Set when the picker returns in onActivityResult and read later by the crop button, which
     * crops this same URI.
     */
    private Uri selectedImageUri;
    private TextView user_age;
    private TextView users;
    private TextView following;
    private TextView user_registered;
    private TextView user_name;
    /**
     * Static, so one value is shared by every instance of the fragment; each onViewCreated with
     * arguments overwrites it.
     */
    private static String number_follows;
    private UserProfile userProfile;
    private File file;

    /**
     * Order matters: onViewCreated picks views by position (5 following, 6 user_age, 7 users, 8
     * R.id.vrchne_meno kept as user_name, 9 user_registered, 11 favoriteActivities), so inserting
     * or reordering ids shifts those fields.
     */
    private int[] AllTextViews = new int[]{
            R.id.name,
            R.id.age, R.id.favorite,
            R.id.registered, R.id.review,
            R.id.following, R.id.user_age,
            R.id.users, R.id.vrchne_meno,
            R.id.user_registered, R.id.user_name,
            R.id.favoriteActivities,};

    /**
     * Parallel to AllTextViews: slot i holds the view found for AllTextViews[i].
     */
    private TextView[] textViews = new TextView[AllTextViews.length];
    private SharedPreferences prefs;
    /**
     * Static rating text from the arguments, parsed into the star bar value in onViewCreated.
     */
    private static String hodnotenie;

    /**
     * Follower display names; together with id_follower, the entry at index i belongs to the
     * follower whose id sits at the same index, which the dialogs in onClick rely on.
     */
    private ArrayList<String> name = new ArrayList<String>();
    private ArrayList<String> avatar = new ArrayList<String>();
    /**
     * Avatar URL built in odoslatAvatar and read by its upload success handler.
     */
    private String avataris;
    private String encoded;
    private ArrayList<String> id_follower = new ArrayList<String>();

    /**
     * The "userId" key carries the whole UserProfile parcel, not just an id. Any of the strings
     * may arrive as the literal text "null", which onViewCreated replaces with defaults.
     */
    public static FragmentUserProfile newInstance(UserProfile user, String review, String number_of_followers, String favourite_category_name) {
        FragmentUserProfile fragmentUserProfile = new FragmentUserProfile();
        Bundle args = new Bundle();
        args.putParcelable("userId", user);
        args.putString("review", review);
        args.putString("number_of_follows", number_of_followers);
        args.putString("favourite_category_name", favourite_category_name);

        fragmentUserProfile.setArguments(args);

        return fragmentUserProfile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logMsg("onViewCreated");

        // Every listed view gets bold first; the lighter face set on some of them further down
        // overrides this, so those calls must stay after this loop.
        final Typeface typeface = UiHelper.getBoldHelvetica(getActivity());
        for (int i = 0; i < AllTextViews.length; i++) {
            textViews[i] = (TextView) view.findViewById(AllTextViews[i]);
            textViews[i].setTypeface(typeface);
        }

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_view);
        user_age = textViews[6];
        following = textViews[5];
        following.setOnClickListener(this);
        users = textViews[7];
        users.setTypeface(UiHelper.getLightHelvetica(getActivity()));
        users.setOnClickListener(this);
        user_registered = textViews[9];
        user_name = textViews[8];

        crop_image_frameview = (FrameLayout) view.findViewById(R.id.crope_image);
        cropImageView = (CropImageView) view.findViewById(R.id.cropImageView);


        TextView followme = (Button) view.findViewById(R.id.followme);

        followme.setTypeface(typeface);

        Button crop = (Button) view.findViewById(R.id.crop);

        // startCrop takes two callbacks: the crop callback shows the bitmap in the avatar view and
        // hides the crop frame, and the save callback receives the written file's URI and uploads
        // it. Both error callbacks do nothing.
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.startCrop(selectedImageUri, new CropCallback() {
                    @Override
                    public void onSuccess(Bitmap cropped) {
                        crop_image_frameview.setVisibility(View.GONE);
                        img.setImageBitmap(cropped);
                    }

                    @Override
                    public void onError() {
                    }
                }, new SaveCallback() {
                    @Override
                    public void onSuccess(Uri outputUri) {
                        // The save can finish after the fragment is detached, and
                        // getRealPathFromURI needs the activity's content resolver, so the upload
                        // is dropped then.
                        if (getActivity() == null) {
                            return;
                        }
                        File s = new File(getRealPathFromURI(outputUri));

                        odoslatAvatar(s);

                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        });

        // ListFragment expects the list under android.R.id.list for setListAdapter to bind it.
        mListActivities = (ListView) view.findViewById(android.R.id.list);
        mUserProfile = view.findViewById(R.id.userProfile);
        mProfileInfo = view.findViewById(R.id.profileInfo);
        mProfileInfo.setOnClickListener(this);
        mProfileLastActive = view.findViewById(R.id.profileLastActive);
        mProfileLastActive.setOnClickListener(this);

        Typeface helveticaLight = UiHelper.getLightHelvetica(getActivity());
        user_age.setTypeface(helveticaLight);
        TextView us_name = (TextView) view.findViewById(R.id.user_name);
        us_name.setTypeface(helveticaLight);
        user_registered.setTypeface(helveticaLight);
        textViews[11].setTypeface(helveticaLight);

        img = (ImageView) view.findViewById(R.id.profile_image);
        img.setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {

            userProfile = args.getParcelable("userId");
            hodnotenie = args.getString("review");

            // The category is compared with the text "null", not with a null reference, so that
            // string shows as a dash.
            if ("null".equals(args.getString("favourite_category_name"))) {
                textViews[11].setText("-");
            } else {
                textViews[11].setText((args.getString("favourite_category_name")));
            }

            number_follows = args.getString("number_of_follows");

            // Same text check; a count of "null" shows as 0 followers.
            if ("null".equals(number_follows)) {
                number_follows = "0";
            }

            // With no profile parcel, the profile is built from the values saved in MyPrefs,
            // passed in the constructor order id, registered, name, birthday, email, avatar, last
            // name.
            if (userProfile == null) {
                prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                userProfile = new UserProfile(prefs.getString("user_id", null), prefs.getString("user_registered", null), prefs.getString("user_name", null), prefs.getString("user_birthday", null), prefs.getString("user_email", null), prefs.getString("user_avatar", null), prefs.getString("user_lastname", null));
            }

            logMsg("ID" + userProfile.mId);
            logMsg("NAME" + userProfile.mName);
            logMsg("BIRTHDAY" + userProfile.mBirthday);
            logMsg("AVATAR " + userProfile.mAvatar);


            String full_name = userProfile.mName + " " + userProfile.mLastName;
            us_name.setText(full_name);

            // The birthday must be yyyy-MM-dd. A parse failure is only printed, and the age view
            // keeps whatever text it had.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date birthday = sdf.parse(userProfile.mBirthday);
                Date last = new Date();
                int roky = getDiffYears(birthday, last);
                String ages = String.valueOf(roky);
                user_age.setText(ages);

            } catch (ParseException e) {
                e.printStackTrace();
            }


            // Dashes become slashes so the stored date matches the yyyy/MM/dd hh:mm:ss input
            // pattern passed to formateDateFromstring, which reformats it as dd/MM/yyyy; for
            // example 2015-03-07 10:20:30 becomes 2015/03/07 10:20:30 before reformatting.
            String mregistered = userProfile.mRegistered.replace("-", "/");

            String registered_go = ((ActivitySpc) getActivity()).formateDateFromstring("yyyy/MM/dd hh:mm:ss", "dd/MM/yyyy", mregistered);
            user_registered.setText(registered_go);

            String name = userProfile.mName + " " + userProfile.mLastName;
            user_name.setText(name);

            // The adapter is bound to the shared list before the activity query returns, so
            // GetLastActivities only has to refill that list.
            mListAdapter = new LastActivitiesAdapter(getActivity(), mLastActivitiesList);
            setListAdapter(mListAdapter);

            String avatar = userProfile.mAvatar;

            // The avatar is skipped when it is empty or is the literal text "null", so the image
            // view keeps its layout default.
            if (!TextUtils.isEmpty(avatar) && !"null".equals(avatar))
                Picasso.with(getActivity()).load(avatar).into(img);

            users.setText(number_follows);

            ProgressBar progressBarStars = (ProgressBar) view.findViewById(R.id.progressBarStars);
            float progress;

            // A missing or unparseable rating falls back to 5.0. The value is scaled by 100 for
            // the integer progress bar, so "3.5" gives progress 350.
            try {
                progress = hodnotenie == null ? 5.0f : Float.parseFloat(hodnotenie);
            } catch (NumberFormatException numex) {
                progress = 5.0f;
                logMsg("progress float fail " + numex.getMessage());
            }

            progressBarStars.setProgress((int) (progress * 100));

        }

        // The user-activity query; parsing is handed to GetLastActivities on the thread-pool
        // executor, so it runs alongside other AsyncTasks instead of waiting behind them on the
        // serial executor.
        GoApi.getApi(getActivity()).query("http://backend.example/useractivity/" + userProfile.mId + "/20", new QueryJsonListener() {
            @Override
            public void onJsonQuery(JSONObject jsonObject) {
                logMsg(jsonObject.toString());
                new GetLastActivities().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject);
            }
        });

        Log.i("ID", userProfile.mId);


        // The followers query clears both lists and then appends one name (first and last name)
        // and one user id per data entry. A malformed entry is printed and the loop moves on to
        // the next one.
        GoApi.getApi(getActivity()).query("http://backend.example/whofollow/" + userProfile.mId, new QueryJsonListener() {
            @Override
            public void onJsonQuery(JSONObject jsonObject) {

                logMsg(jsonObject.toString());

                try {
                    JSONArray data_array = jsonObject.getJSONArray("data");
                    name.clear();
                    id_follower.clear();
                    for (int i = 0; i < data_array.length(); i++) {
                        try {

                            JSONObject data = data_array.getJSONObject(i);

                            name.add(data.getString("user_name") + " " + data.getString("user_lastname"));
                            id_follower.add(data.getString("user_id"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // The profile tab is shown first; the activities list stays invisible until the user taps
        // the other tab.
        switchView(true);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.profileInfo:
                switchView(true);
                break;

            case R.id.profileLastActive:
                switchView(false);
                break;

            // The chooser result comes back to onActivityResult under SELECT_PICTURE.
            case R.id.profile_image:
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_PICTURE);
                break;

            // The dialog lists the loaded names and opens the selected profile using the id at the
            // same index. Before the followers query returns, the lists are empty and so is the
            // dialog.
            case R.id.users:

                new MaterialDialog.Builder(getActivity())
                        .title("Your Followers")
                        .items(name)
                        .itemsGravity(GravityEnum.CENTER)
                        .titleGravity(GravityEnum.CENTER)
                        .theme(Theme.LIGHT)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                ((ActivitySpc) getContext()).showSelectedProfile(id_follower.get(which));
                            }
                        })
                        .show();


                break;
            // Same dialog, built from the same follower lists as the users case.
            case R.id.following:

                new MaterialDialog.Builder(getActivity())
                        .title("Your Followers")
                        .items(name)
                        .itemsGravity(GravityEnum.CENTER)
                        .titleGravity(GravityEnum.CENTER)
                        .theme(Theme.LIGHT)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                ((ActivitySpc) getContext()).showSelectedProfile(id_follower.get(which));
                            }
                        })
                        .show();


                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logMsg("onActivityResult result " + resultCode);

        // Only SELECT_PICTURE is handled, and only with RESULT_OK; any other request code or
        // result is ignored.
        switch (requestCode) {
            case SELECT_PICTURE:
                if (resultCode == Activity.RESULT_OK) {

                    selectedImageUri = data.getData();

                    File fileOrigin = new File(getRealPathFromURI(selectedImageUri));
                    crop_image_frameview.setVisibility(View.VISIBLE);
                    // The crop frame starts covering 75% of the image in CIRCLE_SQUARE mode. The
                    // load callbacks are empty, so a failed load shows nothing.
                    cropImageView.setInitialFrameScale(0.75f);
                    cropImageView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);


                    cropImageView.startLoad(selectedImageUri, new LoadCallback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });


                }
                break;
        }
    }

    /**
     * Posts user_id and the image file to the avatar endpoint. If params.put cannot find the file,
     * the exception is swallowed and the request is still posted without the file.
     */
    private void odoslatAvatar(File s) {

        RequestParams params = new RequestParams();

        try {
            String name_photo = s.getName();
            Log.i("NAME_PHOTO", name_photo);
            Log.i("FILE", s.toString());

            // The new avatar URL is the backend avatars path plus the file's name (a file named
            // a.jpg ends in avatars/a.jpg). It is written synchronously with commit into MyPrefs
            // before the upload result is known.
            avataris = "http://backend.example/avatars/" + s.getName();
            getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                    .putString("user_avatar", avataris).commit();
            Log.i("AVATARIS", avataris);


            params.put("user_id", userProfile.mId);
            params.put("user_avatar", s);

        } catch (FileNotFoundException e1) {

        }

        // On success, and only if the fragment is still attached, the activity reloads the avatar
        // from avataris and a toast confirms; on failure, only a log line is written.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://backend.example/adduseravatar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.i("SUCCESS", "SUCCES");
                if (avataris != null && getActivity() != null) {
                    ((ActivitySpc) getActivity()).loadAvatar(avataris);
                    Toast.makeText(getActivity(), "Avatar zmenený", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("ERROR", "EROOOR");
            }
        });


    }

    /**
     * INVISIBLE rather than GONE keeps both panes' layout space, so switching tabs does not shift
     * the layout; the active tab header is drawn at full opacity and the other at half.
     */
    private void switchView(boolean toProfile) {
        mUserProfile.setVisibility(toProfile ? View.VISIBLE : View.INVISIBLE);
        mListActivities.setVisibility(!toProfile ? View.VISIBLE : View.INVISIBLE);
        mProfileInfo.setAlpha(toProfile ? 1.0f : 0.5f);
        mProfileLastActive.setAlpha(!toProfile ? 1.0f : 0.5f);
    }

    /**
     * doInBackground parses every data entry off the UI thread; any JSONException discards the
     * whole array by returning null. onPostExecute runs on the UI thread, replaces the shared
     * list's contents and asks the adapter to sort; a null result leaves the old list untouched.
     */
    private class GetLastActivities extends AsyncTask<JSONObject, Void, LastActivitiesConstruct[]> {

        @Override
        protected LastActivitiesConstruct[] doInBackground(JSONObject... params) {

            LastActivitiesConstruct[] allActivities;
            try {
                JSONArray jsonArray = params[0].getJSONArray("data");
                allActivities = new LastActivitiesConstruct[jsonArray.length()];

                for (int i = 0; i < allActivities.length; i++) {
                    allActivities[i] = LastActivitiesConstruct.parseFromJson(jsonArray.getJSONObject(i));
                }
            } catch (JSONException e) {
                allActivities = null;
                Log.e("json", "fail", e);
            }
            return allActivities;
        }


        @Override
        protected void onPostExecute(LastActivitiesConstruct[] result) {
            super.onPostExecute(result);
            if (result != null) {
                mLastActivitiesList.clear();
                mLastActivitiesList.addAll(Arrays.asList(result));
                mListAdapter.sortList();
            }
        }
    }


    /**
     * Whole years between the two dates: the year difference is reduced by one when the later
     * date's month and day come before the earlier one's. For example, month 6 day 15 against
     * month 6 day 14 with a year gap of 24 gives 23.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    public static Calendar getCalendar(Date date) {
        // The calendar uses the US locale's Gregorian rules in the default time zone, so the year,
        // month and day fields follow that zone.
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    private void logMsg(String msg) {
        UiHelper.logMsgWithClassName(this, msg);
    }

    /**
     * Asks the content resolver for the image's DATA column. It falls back to the URI's own path
     * when there is no cursor, no such column, no row, or a null value, and it closes the cursor
     * before returning.
     */
    @SuppressWarnings("deprecation")
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getActivity().getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : null;
            cursor.close();
            return path != null ? path : contentURI.getPath();
        }
    }

}
