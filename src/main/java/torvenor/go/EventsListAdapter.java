/*
 * Turns a list of events into rows whose layout depends on the category index given at
 * construction. getView inflates that layout once per recycled view and keeps an EventViewHolder
 * in its tag. setEvent fills the circle image, name, address and reformatted timestamp, and it
 * wires a click that hands the event to the hosting ActivitySpc. The context must be an
 * ActivitySpc, since both the date formatting and the click cast to it.
 */
package torvenor.go;

import torvenor.go.data.Event;
import torvenor.go.helper.UiHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class EventsListAdapter extends ArrayAdapter<Event> 
{
	/**
	 * Indexed by the category, so only 0 to 3 are valid; any other index throws when the first row
	 * is inflated.
	 */
	private static final int[] CATEGORY_LAYOUTS = {R.layout.sport_item, R.layout.culture_item, R.layout.party_item, R.layout.social_item};
	private final int mEventCategory;
	
	public EventsListAdapter(Context context, int eventCategory, ArrayList<Event> events) 
	{
		super(context, 0, events);
		mEventCategory = eventCategory;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// All rows of one adapter share one layout, so any recycled view fits any position and
		// only the holder's contents change.
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(getContext()).inflate(CATEGORY_LAYOUTS[mEventCategory], parent, false);
			convertView.setTag(new EventViewHolder(convertView));
		}

		EventViewHolder eventViewHolder = (EventViewHolder)convertView.getTag();
		if (eventViewHolder != null) 
		{
			eventViewHolder.setEvent(getItem(position));
		}
		
		return convertView;
	}

	private class EventViewHolder
	{
		private final View mFullItem;
		private final ImageView mkruh;
		private final TextView mEventName;
		private final TextView mAddress;
		private final TextView mTimestamp;

		public EventViewHolder(View convertView) 
		{
			mFullItem = convertView.findViewById(R.id.fullItem);
			mkruh = (ImageView) convertView.findViewById(R.id.kruh);
			mEventName = (TextView)convertView.findViewById(R.id.nazov_akcie);
			mAddress = (TextView)convertView.findViewById(R.id.adresa);
			mTimestamp = (TextView)convertView.findViewById(R.id.time_text);
		}
		
		private void setEvent(final Event event)
		{
			int subcategoryCircle;
			// The event's own resIdCircle wins; 0 means unset, and then the circle is looked up
			// from the category and the subcategory name.
			if(event.resIdCircle == 0)
				subcategoryCircle = Event.getSubcategoryCircle(mEventCategory, event.subcategory_name);
			else
				subcategoryCircle = event.resIdCircle;
			// When neither source gives a positive id, the image view is left as it was.
			if (subcategoryCircle > 0) 
			{
				mkruh.setImageResource(subcategoryCircle);
			}
			mEventName.setText(event.name);
			mAddress.setText(event.address);
			// Dashes become slashes to match the parse pattern, so yyyy-MM-dd HH:mm:ss is then
			// shown as dd/MM/yyyy HH:mm:ss.
			String datumik = event.timestamp.replace("-", "/");
			String datum = ((ActivitySpc)getContext()).formateDateFromstring("yyyy/MM/dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss", datumik);
			mTimestamp.setText(datum);
			// Set on every bind, so the listener captures the event this recycled row now shows.
			mFullItem.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					logMsg("on EVENT CLICK");
					boolean isMyEvent = false;
					((ActivitySpc)getContext()).showSelectedEvent(event, isMyEvent, event.category_id);
				}
			});			
		}
	}
		
	private void logMsg(String msg)
	{
		UiHelper.logMsgWithClassName(this, msg);
	}
}
