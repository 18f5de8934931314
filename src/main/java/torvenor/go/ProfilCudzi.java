/*
 * A fragment that shows a user profile (name, birthday, registration date and a star rating) for
 * ids taken from the host activity's intent extras. When the creator extra is present it loads the
 * author_id profile, and when prvy is present it loads the user_id profile. If both are present,
 * both sets of requests run, and the reply that arrives last decides what the shared views show.
 * Each profile is requested twice from the same address: one reply fills the text fields and the
 * other sets the rating bar.
 */
package torvenor.go;

import torvenor.go.api.GoApi;
import torvenor.go.api.QueryJsonListener;
import torvenor.go.helper.UiHelper;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilCudzi extends Fragment {

    /**
     * These views are kept as fields so the network callbacks can fill them after onViewCreated
     * returns.
     */
    TextView user_name;
    TextView user_age;
    TextView user_registered;
    TextView etResponse;


    public String authorUrl;
    public String userUrl;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ProfilCudzi () {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logMsg("onViewCreated");
        Typeface bold = UiHelper.getBoldHelvetica(getActivity());
        Typeface regular = UiHelper.getLightHelvetica(getActivity());
        // This is the same view as vrchne_meno below. It gets the bold face later, so the light
        // face set here does not last.
        etResponse = (TextView) view.findViewById(R.id.vrchne_meno);
        etResponse.setTypeface(regular);
        user_name = (TextView) view.findViewById(R.id.user_name);
        user_name.setTypeface(regular);
        user_age = (TextView) view.findViewById(R.id.user_age);
        user_age.setTypeface(regular);
        user_registered = (TextView) view.findViewById(R.id.user_registered);
        user_registered.setTypeface(regular);


        final TextView name = (TextView) view.findViewById(R.id.name);
        name.setTypeface(bold);
        final TextView vrchne_meno = (TextView) view.findViewById(R.id.vrchne_meno);
        vrchne_meno.setTypeface(bold);
        final TextView age = (TextView) view.findViewById(R.id.age);
        age.setTypeface(bold);
        final TextView favorite = (TextView) view.findViewById(R.id.favorite);
        favorite.setTypeface(bold);
        final TextView registered = (TextView) view.findViewById(R.id.registered);
        registered.setTypeface(bold);



        Intent intent = getActivity().getIntent();

        // prvy and creator act only as switches deciding which profile to load; their text is not
        // used.
        String prvy = intent.getStringExtra("prvy");
        String user_id = intent.getStringExtra("user_id");

        String author_id = getActivity().getIntent().getExtras().getString("author_id");
        String creator = getActivity().getIntent().getExtras().getString("creator");


        // Both addresses are built whether or not the matching switch extra is present.
        authorUrl = "http://profiles.example/userprofile/" + author_id;
        userUrl = "http://profiles.example/userprofile/" + user_id ;

        if (creator != null){

        // profile of the event's author
        GoApi.getApi(getActivity()).query(authorUrl,new QueryJsonListener() {

            @Override
            public void onJsonQuery(JSONObject json) {
                // Replies can arrive after the fragment is detached, so the callback stops before
                // touching the activity or views.
                if (getActivity() == null) {
                    return;
                }

                Toast.makeText(getActivity().getBaseContext(), "Received!", Toast.LENGTH_LONG).show();
                try {
                    JSONArray articles = json.getJSONArray("data");
                    // Only the first element of data is read. An empty array throws JSONException,
                    // and the views are left unchanged.
                    String name = articles.getJSONObject(0).getString("user_name");
                    String age = articles.getJSONObject(0).getString("user_birthday");
                    String registered = articles.getJSONObject(0).getString("user_registered");

                    etResponse.setText(name);
                    user_name.setText (name);
                    user_age.setText(age);
                    user_registered.setText(registered);

                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        });

        GoApi.getApi(getActivity()).query(authorUrl, new QueryJsonListener() {
            @Override
            public void onJsonQuery(JSONObject jsonObject) {
                if (getActivity() == null) {
                    return;
                }

                // A rating of 5 is used when the reply cannot be read or the value is not a
                // number.
                float progress = 5;
                try {
                    String rating = jsonObject.getJSONArray("data").getJSONObject(0).getString("user_review");
                    if (rating == null) {
                        progress = 5;
                    } else {
                        try {
                            progress = Float.parseFloat(rating);
                        } catch (NumberFormatException numex) {
                            logMsg("progress float fail " + numex.getMessage());
                        }
                    }
                    Log.i("REVIEW", rating);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // view is the onViewCreated parameter, captured by this callback to find the
                // rating bar.
                final ProgressBar progressBarStars = (ProgressBar) view.findViewById(R.id.progressBarStars);

                // The rating is scaled by 100 for the bar: 3.5 gives 350, and the default of 5
                // gives 500.
                final int actProgress = (int) (progress * 100f);
                progressBarStars.setProgress(actProgress);
            }
            });
        }



        if (prvy != null){


        // Loads the user_id profile the same way as the author block above, into the same views.
        GoApi.getApi(getActivity()).query(userUrl,new QueryJsonListener() {

            @Override
            public void onJsonQuery(JSONObject json) {
                if (getActivity() == null) {
                    return;
                }

                Toast.makeText(getActivity().getBaseContext(), "Received!", Toast.LENGTH_LONG).show();
                try {
                    JSONArray articles = json.getJSONArray("data");
                    String name = articles.getJSONObject(0).getString("user_name");
                    String age = articles.getJSONObject(0).getString("user_birthday");
                    String registered = articles.getJSONObject(0).getString("user_registered");

                    etResponse.setText(name);
                    user_name.setText (name);
                    user_age.setText(age);
                    user_registered.setText(registered);

                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        });

        GoApi.getApi(getActivity()).query(userUrl, new QueryJsonListener() {
            @Override
            public void onJsonQuery(JSONObject jsonObject) {
                // Skips the update once the fragment is no longer attached.
                if (getActivity() == null) {
                    return;
                }

                // Same default of 5 and same parse fallback as the author rating.
                float progress = 5;
                try {
                    String rating = jsonObject.getJSONArray("data").getJSONObject(0).getString("user_review");
                    if (rating == null) {
                        progress = 5;
                    } else {
                        try {
                            progress = Float.parseFloat(rating);
                        } catch (NumberFormatException numex) {
                            logMsg("progress float fail " + numex.getMessage());
                        }
                    }
                    Log.i("REVIEW", rating);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final ProgressBar progressBarStars = (ProgressBar) view.findViewById(R.id.progressBarStars);

                // Same scaling as above: a rating of 4 sets the bar to 400.
                final int actProgress = (int) (progress * 100f);
                progressBarStars.setProgress(actProgress);
            }
        });

    }

    }

    /**
     * Writes the message to the log, tagged with this class's name by UiHelper.
     */
    private void logMsg(String msg) {
        UiHelper.logMsgWithClassName(this, msg);
    }

}
