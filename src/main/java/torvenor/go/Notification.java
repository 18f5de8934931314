/*
 * A list fragment that loads the current user's notifications from a server address built from the
 * stored user id. onViewCreated attaches an adapter backed by the fragment's own list and starts
 * the query. GetNotifications parses the JSON reply on a background thread. Its onPostExecute
 * either appends the parsed entries to that list and asks the adapter to sort, or shows the empty
 * view when parsing failed.
 */
package torvenor.go;

import torvenor.go.api.GoApi;
import torvenor.go.api.QueryJsonListener;
import torvenor.go.data.NotifyConstruct;
import torvenor.go.data.getNotificationsConstruct;
import torvenor.go.helper.UiHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends ListFragment {

    private FrameLayout nothing;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private NotificationsRecyclerAdapter mAdapter;
    /**
     * Backing store for mListAdapter. It belongs to the fragment instance, so it outlives any
     * single view.
     */
    private final ArrayList<getNotificationsConstruct> mNotificationsList = new ArrayList<getNotificationsConstruct>();
    private getNotificationsAdapter mListAdapter;
    private List<NotifyConstruct> movieList = new ArrayList<>();


    /**
     * Stores the given url under the key url in the fragment's arguments, which the framework
     * keeps across recreation.
     */
    public static Notification newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        Notification fragment = new Notification();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        TextView nadpis = (TextView) view.findViewById(R.id.nadpis);
        nadpis.setTypeface(UiHelper.getBoldHelvetica(getActivity()));

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_view);
        progressBar.setVisibility(View.VISIBLE);
        nothing=(FrameLayout) view.findViewById(R.id.nothing);
        // The adapter wraps mNotificationsList itself, so later additions to that list are what
        // the adapter shows.
        mListAdapter = new getNotificationsAdapter(getActivity(),mNotificationsList);

        // Because the list is a field, it can still hold entries from an earlier view of this
        // fragment. Clearing it here keeps a new load from doubling them.
        if (mNotificationsList.size() > 0) {
            mListAdapter.clear();
        }
        setListAdapter(mListAdapter);

        GoApi.getApi(getActivity()).query("http://notify.example/usernotification/" +prefs.getString("user_id", null), new QueryJsonListener() {
            @Override
            public void onJsonQuery(JSONObject jsonObject) {
                // Runs on the shared thread pool instead of the default serial executor, so it
                // does not wait behind other queued AsyncTasks.
                new GetNotifications().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject);
            }
        });

    }

    private class GetNotifications extends AsyncTask<JSONObject, Void, getNotificationsConstruct[]> {
        @Override
        protected getNotificationsConstruct[] doInBackground(JSONObject... params) {
            try {
                // Expects a data array in the reply and parses each element in order. Any
                // JSONException drops the whole batch, and the method returns null.
                final JSONArray jsonEvents = params[0].getJSONArray("data");
                final getNotificationsConstruct[] items = new getNotificationsConstruct[jsonEvents.length()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = getNotificationsConstruct.parseFromJson(jsonEvents.getJSONObject(i));
                }
                return items;

            } catch (JSONException e) {
                Log.e("json", "fail", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(getNotificationsConstruct[] result) {
            super.onPostExecute(result);
            if (result != null) {
                // Entries are appended to the list the adapter was built on, then sortList on that
                // adapter reorders them.
                mNotificationsList.addAll(Arrays.asList(result));

                progressBar.setVisibility(View.INVISIBLE);
                mListAdapter.sortList();

            } else {
                // A null result, meaning a parse failure, shows the empty view.
                nothing.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);

            }

        }
    }


}
