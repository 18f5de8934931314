/*
 * Lists a user's events, taking them from the arguments when present and otherwise fetching them
 * by user id and parsing the reply on a background task. Parsed events replace the contents of the
 * list that backs the adapter and are passed to the host activity through updateMyEvents. A failed
 * parse hides the progress bar and shows the empty view instead. The adapter also receives the
 * layout's add-event bar.
 */
package torvenor.go;

import torvenor.go.api.GoApi;
import torvenor.go.api.QueryJsonListener;
import torvenor.go.data.Event;
import torvenor.go.helper.UiHelper;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyEvents extends ListFragment {
    private FrameLayout listFrame;
    private LinearLayout progressBarView;
    private FrameLayout nothing;
    /**
     * Shared with the adapter and kept across view recreations, so it is changed only in place,
     * followed by notifyDataSetChanged.
     */
    final ArrayList<Event> mMyEventsList = new ArrayList<>();
    private MyEventsAdapter mListAdapter;

    /**
     * Stores the user id and the optional preloaded events in the arguments that onViewCreated
     * reads.
     */
    public static FragmentMyEvents newInstance(String userId, Event[] myEventsArray) {
        FragmentMyEvents fragment = new FragmentMyEvents();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putParcelableArray("myEvents", myEventsArray);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_events, container, false);
    }

    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);

        logMsg("onViewCreated");

        // Each new view gets a new adapter that wraps the same list.
        mListAdapter = new MyEventsAdapter (getActivity(), mMyEventsList, fragmentView.findViewById(R.id.addEventBar));
        setListAdapter(mListAdapter);

        Typeface tf = UiHelper.getBoldHelvetica(getActivity());
        ((TextView) fragmentView.findViewById(R.id.nadpis)).setTypeface(tf);

        listFrame = (FrameLayout) fragmentView.findViewById(R.id.list_frame);
        progressBarView = (LinearLayout) fragmentView.findViewById(R.id.progressbar_view);
        nothing = (FrameLayout) fragmentView.findViewById(R.id.nothing);



        Bundle args = getArguments();
        if (args != null) {
            final Event[] myEventsArray = (Event[]) args.getParcelableArray("myEvents");

            // Only an absent or empty array triggers the fetch. The user id is appended to the
            // path as it is, so a null id becomes the text null.
            if (myEventsArray == null || myEventsArray.length == 0) {

                final String url = "http://go-api.example/userevents/" + args.getString("userId");

                GoApi.getApi(getActivity()).query(url,
                        new QueryJsonListener() {

                            @Override
                            public void onJsonQuery(JSONObject jsonObject) {

                                // The progress bar appears when the reply arrives, just before
                                // parsing starts.
                                progressBarView.setVisibility(View.VISIBLE);

                                new GetMyEvents().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject);

                                Log.i("MY_EVENTS", jsonObject.toString() + "");

                            }
                        });
            } else
                updateEvents(myEventsArray);

        }
    }

    private void updateEvents(Event[] events){
        // This replaces the list, so a view made again lists each event once.
        mMyEventsList.clear();
        mMyEventsList.addAll(Arrays.asList(events));

        mListAdapter.notifyDataSetChanged();
        listFrame.setVisibility(View.VISIBLE);
    }

    private void logMsg(String msg){
        UiHelper.logMsgWithClassName(this, msg);
    }

    private class GetMyEvents extends AsyncTask<JSONObject, Void, Event[]> {

        @Override
        protected Event[] doInBackground(JSONObject... params) {
            final JSONObject jSON = params[0];
            Event[] events;
            try {
                final JSONArray dataJson = jSON.getJSONArray("data");
                final int length = dataJson.length();
                events = new Event[length];

                // Each element is parsed with -1 as the second argument. If any element fails, the
                // exception discards the whole array.
                for (int t = 0; t < length; t++)
                    events[t] = Event.parseEventFromJson(dataJson.getJSONObject(t), -1);

            } catch (JSONException e) {
                e.printStackTrace();
                events = null;
            }
            return events;
        }

        @Override
        protected void onPostExecute(Event[] events) {
            super.onPostExecute(events);

            // Null means the reply could not be parsed. The spinner is hidden, the empty view is
            // shown, and the list is left as it was.
            if (events == null) {
                progressBarView.setVisibility(View.INVISIBLE);
                nothing.setVisibility(View.VISIBLE);
            }
            else {
                progressBarView.setVisibility(View.GONE);
                updateEvents(events);

                // Both sides are evaluated because of the single &. The activity is told only
                // while the task is not cancelled and the fragment is attached.
                if (!isCancelled() & getActivity() != null)
                    ((IGoActivity) getActivity()).updateMyEvents(events);
            }
        }
    }
}
