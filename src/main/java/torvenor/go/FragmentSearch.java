/*
 * Runs a text search against the GoApi backend and lists the results. Pressing the search key on
 * the keyboard and pressing the search button both post the field's text under "value" to
 * GoApi.GET_SEARCH and show the progress bar. The answer arrives as a JSONArray through
 * onAuthorSearch, which hands it to the GetUserov task. That task parses each element into a
 * Search_construct off the main thread. Back on the main thread, it replaces the contents of
 * mUsersList, the same list the adapter was built on, and refreshes the adapter.
 */
package torvenor.go;

import torvenor.go.api.GoApi;
import torvenor.go.data.Search_construct;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentSearch extends ListFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Shared by the adapter and the parsing task: the adapter reads this list directly, so results
     * are replaced in place and followed by notifyDataSetChanged instead of building a new
     * adapter.
     */
    final ArrayList<Search_construct> mUsersList = new ArrayList<>();
    private ListView listView;
    private Search_adapter mListAdapter;
    private TextView editText;
    private ProgressBar progressBar;

    public static FragmentSearch newInstance(String param1, String param2) {
        FragmentSearch fragment = new FragmentSearch();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mListAdapter = new Search_adapter(getActivity(), mUsersList);
        setListAdapter(mListAdapter);
        listView = (ListView) view.findViewById(android.R.id.list);

        editText = (EditText) view.findViewById(R.id.nadpis);
        // mutate gives this field its own copy of the background drawable, so the white tint does
        // not spread to other views that share the same drawable.
        editText.getBackground().mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        View button = view.findViewById(R.id.hladat);
        button.setOnClickListener(this);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // progressBar is assigned only at the end of onViewCreated. This works because
                    // the listener runs later, after the user acts, by which time the field is
                    // set.
                    progressBar.setVisibility(View.VISIBLE);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("value", editText.getText().toString());
                    GoApi.getApi(getActivity()).jsonPostRequest(getActivity(), GoApi.GET_SEARCH, params, null, null);
                    handled = true;
                }
                return handled;
            }
        });


        editText.getBackground().mutate().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_view);
    }

    public void onAuthorSearch(JSONArray data) {
        Log.i("DATA", String.valueOf(data));
        // Parsing runs on the serial executor, so tasks from quick repeated searches run one after
        // another and the latest answer is shown last.
        new GetUserov().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hladat:
                // Same request as the keyboard search action, so both routes lead to the same
                // result handling in onAuthorSearch.
                progressBar.setVisibility(View.VISIBLE);
                HashMap<String, String> params = new HashMap<>();
                params.put("value", editText.getText().toString());
                GoApi.getApi(getActivity()).jsonPostRequest(getActivity(), GoApi.GET_SEARCH, params, null, null);
                break;
        }

    }

    private class GetUserov extends AsyncTask<JSONArray, Void, Search_construct[]> {
        @Override
        protected Search_construct[] doInBackground(JSONArray... lists) {
            try {
                JSONArray jsonArray = lists[0];
                // A null array returns null, and an element that is not a JSON object throws
                // JSONException, which also ends in null. An empty array yields an empty result,
                // which clears the list.
                if (jsonArray != null) {
                    Search_construct[] usersArray = new Search_construct[jsonArray.length()];
                    for (int i = 0; i < usersArray.length; i++) {
                        usersArray[i] = Search_construct.parseFromJson(jsonArray.getJSONObject(i));
                    }
                    return usersArray;
                }
            } catch (JSONException je) {
                je.printStackTrace();
                Log.e("json", "fail", je);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Search_construct[] users) {
            super.onPostExecute(users);
            // A null result leaves the previous list unchanged.
            progressBar.setVisibility(View.INVISIBLE);
            if (users != null) {

                // For a result of three items the list is emptied and refilled with exactly those
                // three, so no entries from the previous search remain.
                mUsersList.clear();
                listView.setVisibility(View.INVISIBLE);

                mUsersList.addAll(Arrays.asList(users));

                listView.setVisibility(View.VISIBLE);
                mListAdapter.notifyDataSetChanged();


            }
        }
    }

}
