/*
 * Shows one category of events as a list. newInstance puts the category index and an optional
 * events array into the arguments, and onViewCreated binds an EventsListAdapter to mEventsList.
 * When the array is null or empty, it fetches events from the API and parses them off the main
 * thread in GetEvents; otherwise it filters the given array. filterEvents refills mEventsList in
 * place with the events whose category_id matches and then notifies the adapter, and fetched
 * results also go to the hosting IGoActivity.
 */
package torvenor.go;

import torvenor.go.api.GoApi;
import torvenor.go.api.QueryJsonListener;
import torvenor.go.data.Event;
import torvenor.go.helper.UiHelper;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends ListFragment 
{
	private static final String LOG_TAG = "CategoryFragment";
	private final ArrayList<Event> mEventsList = new ArrayList<Event>();
	private EventsListAdapter mEventsListAdapter;
	private int mEventCategory;
	private Event[] mEventsArray;
	private View mProgressBar;
	
	public static CategoryFragment newInstance(int eventsCategory,
			Event[] eventsArray)
	{
		CategoryFragment categoryFragment = new CategoryFragment();
		
		// The values go into arguments, which Android keeps when it re-creates the fragment.
		Bundle args = new Bundle();
		args.putInt("eventsCategory", eventsCategory);
		args.putParcelableArray("eventsArray", eventsArray);
		categoryFragment.setArguments(args);
		
		return categoryFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_page, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		logMsg("onViewCreated");
		mProgressBar = view.findViewById(R.id.progressbar_view);

		Bundle args = getArguments();
		if (args != null) 
		{
			mEventCategory = args.getInt("eventsCategory");
			// The adapter wraps mEventsList itself, so filterEvents only has to change that list
			// and notify.
			mEventsListAdapter = new EventsListAdapter(getActivity(), mEventCategory, mEventsList);
			setListAdapter(mEventsListAdapter);

			mEventsArray =  (Event[])args.getParcelableArray("eventsArray");
			if ((mEventsArray == null) || (mEventsArray.length == 0)) 
			{
				// The bar stays visible until GetEvents finishes.
				mProgressBar.setVisibility(View.VISIBLE);
				GoApi.getApi(getActivity()).query("http://go-api.example/events/17.109722/48.143889/6/0", new QueryJsonListener() 
				{
					@Override
					public void onJsonQuery(JSONObject jsonObject) 
					{
						// Parsing runs on the thread pool; the category is passed first, but
						// doInBackground reads only the JSON at index 1.
						new GetEvents().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mEventCategory,  jsonObject);
					}
				});
			}
			else
			{
				filterEvents();
			}
		}
	}

	@Override
	public void onDestroyView () 
	{
		// Emptied when the view goes away; the next onViewCreated fills it again from the
		// arguments or from a new fetch.
		mEventsList.clear();
		super.onDestroyView();
	}
	
	private void filterEvents()
	{
		// A null or empty array leaves the list and the adapter untouched.
		if ((mEventsArray != null) && (mEventsArray.length != 0)) 
		{

			mEventsList.clear();
			// Maps the category index to the id stored on each event; only events with exactly
			// that category_id are kept.
			int categoryId = Event.getCategoryId(mEventCategory);
			for (int i = 0; i < mEventsArray.length; i++) 
			{
				if (mEventsArray[i].category_id == categoryId) 
				{
					mEventsList.add(mEventsArray[i]);
				}
			}
			
			mEventsListAdapter.notifyDataSetChanged();
		}
	}
	
	private class GetEvents extends AsyncTask<Object, Void, Event[]> 
	{
		@Override
		protected Event[] doInBackground(Object... params) 
		{
			Event[] events = null;
			JSONObject jsonObject = (JSONObject)params[1];
			try 
			{
				events = Event.parseEventyArray(jsonObject.getJSONArray("data"), Event.NO_FILTER);
			}
			catch (JSONException e) 
			{
				logException("Loaded Events parse fail", e);
			}
			
			// Null when parsing failed.
			return events;
		}

		@Override
		protected void onPostExecute(Event[] results) 
		{
			super.onPostExecute(results);
			// Hidden before the cancel check, so the bar also goes away for a cancelled task.
			mProgressBar.setVisibility(View.GONE);
			
			if (!isCancelled()) 
			{
				// After a failed parse results is null, so filterEvents leaves the list as it was
				// and updateEvents receives null.
				mEventsArray = results;
				filterEvents();
				if (!isCancelled()) 
				{
					// getActivity returns null once the fragment is detached, and the update is
					// then skipped.
					IGoActivity goActivity = (IGoActivity)getActivity();
					if (goActivity != null) 
					{
						goActivity.updateEvents(results);
					}
				}
			}
		}
	}
	
	private static void logException(String msg, Throwable e)
	{
		Log.e(LOG_TAG, msg, e);
	}

	private void logMsg(String msg)
	{
		UiHelper.logMsgWithClassName(this, msg);
	}
}
