/*
 * Shows the account settings form: name and email hints, a preferred category chosen from four
 * clickable labels, a notification switch and a save button. The profile comes from the "userId"
 * parcelable argument or, when that is absent, from the "MyPrefs" shared preferences, which also
 * supply the stored category and notification setting. Every click arrives at onClick. Category
 * labels go through setDrawables, which updates the text, the stored preference and the marks. The
 * switch flips the zapnute state and reports it to the host ActivitySpc. Save posts the non-empty
 * fields to GoApi.EDIT_USER once the two password entries match.
 */
package torvenor.go;

import torvenor.go.api.GoApi;
import torvenor.go.data.Event;
import torvenor.go.data.UserProfile;
import torvenor.go.helper.UiHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentSettings extends Fragment implements View.OnClickListener{

    /**
     * Labels given the bold Helvetica typeface in onViewCreated; each id must exist in
     * fragment_settings, since the loop calls setTypeface on every lookup.
     */
    private static final int[] EDIT_LABELS = new int[] {
            R.id.labelNotification, R.id.labelPreferredCategory,
            R.id.settingsFirstName, R.id.settingsLastName,
            R.id.settingsEmail, R.id.settingsNewPassword, R.id.settingsNewPasswordAgain };

    /**
     * Button order matters: setDrawables marks the button whose index equals the Event category
     * value, and Categories uses the same order for the name it stores.
     */
    private static final int[] CATEGORY_RADIO_BUTTONS = new int[] {
            R.id.radioBtnSport, R.id.radioBtnKultura, R.id.radioBtnParty, R.id.radioBtnSocial, };

    private UserProfile userProfile;

    private int notifications;
    private EditText first_name;
    private EditText last_name;
    private EditText email;
    private EditText password;
    private EditText password_again;
    private TextView naPreferCategory;
    private String category;
    private String notification_typ;
    private int zapnute;
    private Switch switchNotifcation;

    private String identifikator;

    private int zobraz_category;

    List<Map<String, String>> planetsList = new ArrayList<Map<String, String>>();
    String[] data = new String[]{"col_1", "col_2"};

    private int notify_on;

    /**
     * Returns a fragment with an empty argument bundle, so args is non-null in onViewCreated but
     * holds no "userId". The profile, category and notification setting are then read from shared
     * preferences.
     */
    public static FragmentSettings newInstance(String param) {
        Bundle args = new Bundle();
        FragmentSettings fragmentSettings = new FragmentSettings();
        fragmentSettings.setArguments(args);
        return fragmentSettings;
    }

    private String[] Categories = new String[] { "Sport", "Culture", "Party", "Social" };

    private final TextView[] mCategoryRadioBtns = new TextView[CATEGORY_RADIO_BUTTONS.length];

    public FragmentSettings() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings,container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        // The label views are looked up before any call to setDrawables below, which walks
        // mCategoryRadioBtns and would otherwise meet null entries.
        for(int i=0; i< CATEGORY_RADIO_BUTTONS.length;++i) {
            mCategoryRadioBtns[i] = (TextView) view.findViewById(CATEGORY_RADIO_BUTTONS[i]);
            mCategoryRadioBtns[i].setOnClickListener(this);
        }

        // zapnute is 0 when the next switch click turns notifications off and 1 when it turns them
        // on. It starts at 0 and becomes 1 below when notification_typ holds "vypnute".
        zapnute = 0;
        switchNotifcation = (Switch) view.findViewById(R.id.comboNotification);
        switchNotifcation.setOnClickListener(this);

        if(args != null) {
            userProfile = args.getParcelable("userId");
            // Category and notification setting are read only on this path; when a profile is
            // passed in, both stay null and the defaults below apply.
            if(userProfile == null) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                userProfile = new UserProfile(sharedPreferences.getString("user_id" , null),
                        sharedPreferences.getString("user_registered" , null),
                        sharedPreferences.getString("user_name", null),
                        sharedPreferences.getString("user_birthday" , null),
                        sharedPreferences.getString("user_email" , null),
                        sharedPreferences.getString("user_avatar" , null),
                        sharedPreferences.getString("user_lastname" , null));
                category = sharedPreferences.getString("category_prefered", null);
                notification_typ = sharedPreferences.getString("notification_typ", null);
            }
            first_name = (EditText) view.findViewById(R.id.editSettingsFirstName);
            // Stored values are shown as hints, not text, so an untouched field stays empty and is
            // left out when saving.
            first_name.setHint(userProfile.mName);
            last_name = (EditText) view.findViewById(R.id.editSettingsLastName);
            last_name.setHint(userProfile.mLastName);
            email = (EditText) view.findViewById(R.id.editSettingsEmail);
            password = (EditText) view.findViewById(R.id.editSettingsNewPassword);
            password_again = (EditText) view.findViewById(R.id.editSettingsNewPasswordAgain);
            email.setHint(userProfile.mMail);

        }
        final Typeface helveticaBold = UiHelper.getBoldHelvetica(getActivity());

        for(int i=0;i < EDIT_LABELS.length;++i) {
            final TextView tv = (TextView) view.findViewById(EDIT_LABELS[i]);
            tv.setTypeface(helveticaBold);
        }


        naPreferCategory = (TextView)view.findViewById(R.id.prefer_textView);


        // No preferred category may be stored yet
        if (category != null) {
            // A stored "Party", for example, calls setDrawables with Event.CATEGORY_PARTY, which
            // marks the label whose index equals that value and writes "Party" back to
            // preferences. An unknown string matches no case and changes nothing.
            switch(category){
                case "Sport":
                    setDrawables(Event.CATEGORY_SPORT);
                    break;
                case "Culture":
                    setDrawables(Event.CATEGORY_CULTURE);
                    break;
                case "Party":
                    setDrawables(Event.CATEGORY_PARTY);
                    break;
                case "Social":
                    setDrawables(Event.CATEGORY_SOCIAL);
                    break;
            }
        }
        // With no stored setting, notifications count as on and the switch starts checked. A value
        // other than the two known strings leaves the switch as laid out and zapnute at 0.
        if(notification_typ == null) {
            notification_typ = "zapnute";
        }
        if(notification_typ.equals("zapnute")) {
            switchNotifcation.setChecked(true);
        }else if(notification_typ.equals("vypnute")) {
            switchNotifcation.setChecked(false);
            zapnute = 1;
        }
        view.findViewById(R.id.saveSettings).setOnClickListener(this);



    }

    /**
     * Updates the preferred-category text, saves the matching name from Categories, and sets the
     * click drawable on the label at index category and noclick on the others. It assumes Event
     * category values run 0 to 3 in the order of CATEGORY_RADIO_BUTTONS; a value outside that
     * range saves nothing and marks no label.
     */
    private void setDrawables(int category){
        Log.i("CATEGORY", String.valueOf(category));
        switch (category){
            case Event.CATEGORY_SPORT:
                naPreferCategory.setText("Sport");
                break;
            case Event.CATEGORY_CULTURE:
                naPreferCategory.setText("Culture");
                break;
            case Event.CATEGORY_PARTY:
                naPreferCategory.setText("Party");
                break;
            case Event.CATEGORY_SOCIAL:
                naPreferCategory.setText("Social");
                break;
        }

        if (category >= 0 && category < Categories.length) {
            getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("category_prefered", Categories[category]).apply();
        }

        for(int i = 0; i< CATEGORY_RADIO_BUTTONS.length;++i){
            mCategoryRadioBtns[i].setCompoundDrawablesWithIntrinsicBounds(category == i ? R.drawable.click : R.drawable.noclick, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.radioBtnSport:
                setDrawables(Event.CATEGORY_SPORT);
                break;
            case R.id.radioBtnKultura:
                setDrawables(Event.CATEGORY_CULTURE);
                break;
            case R.id.radioBtnParty:
                setDrawables(Event.CATEGORY_PARTY);
                break;
            case R.id.radioBtnSocial:
                setDrawables(Event.CATEGORY_SOCIAL);
                break;
            case R.id.comboNotification:
                // The switch state is set explicitly on each branch, so what it shows follows
                // zapnute. From the start state 0, a click stores "vypnute", unchecks the switch
                // and moves to 1; the next click stores "zapnute", checks it and returns to 0.
                if(zapnute == 0){
                    identifikator = "vypnute";
                    switchNotifcation.setChecked(false);
                    notifications = 1;
                    zapnute = 1;

                }else if(zapnute == 1){
                    identifikator = "zapnute";
                    notifications = 2;
                    zapnute = 0;
                    switchNotifcation.setChecked(true);
                }
                ((ActivitySpc) getActivity()).setNotificationsSwitch(identifikator);
                Log.i("ZAPNUTe", String.valueOf(zapnute));
                break;
            case R.id.saveSettings:
                // Only the typed fields are sent, under the keys the login answers with.
                HashMap<String, String> params = new HashMap<>();
                // user_id is always included, so a save with no typed fields still posts just that
                // key.
                params.put("user_id", userProfile.mId);
                String[] keys = {"user_name", "user_lastname", "user_email", "user_password"};
                EditText[] fields = {first_name, last_name, email, password};
                for (int i = 0; i < keys.length; i++) {
                    if (!TextUtils.isEmpty(fields[i].getText())) {
                        params.put(keys[i], fields[i].getText().toString());
                    }
                }
                // Both fields empty counts as a match and sends no password. "abc" against "abd"
                // puts the error on the repeat field and stops before the request, dropping the
                // built parameters.
                if (!password.getText().toString().equals(password_again.getText().toString())) {
                    password_again.setError(getString(R.string.missingPasswordAgain));
                    break;
                }
                GoApi.getApi(getActivity()).jsonPostRequest(getActivity(), GoApi.EDIT_USER, params, null, null);
                break;

        }
    }
}
