/*
 * Adapts activity records into list rows that show the activity name, a label for how old it is,
 * and an icon chosen by subcategory name. The constructor takes one reference time and builds a
 * newest-first comparator. sortList reorders the backing list with that comparator. getView
 * measures each item's age against the stored reference time, not the current clock. Rows are
 * recycled through a view holder kept as each row's tag, and the holder does the text and icon
 * binding.
 */
package torvenor.go;

import torvenor.go.data.LastActivitiesConstruct;
import torvenor.go.helper.UiHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class LastActivitiesAdapter extends ArrayAdapter<LastActivitiesConstruct> {
    private static final int DAY_IN_SECONDS = 60 * 60 * 24;
    private static final int HOUR_IN_SECONDS = 60 * 60;

    /**
     * This array is parallel to MARKERS: the name at index i selects the drawable at the same
     * index. Both arrays must keep the same order and length, which is 28 entries each.
     */
    private static final String[] SUBCATEGORIES = {"Futbal","Hokej","Americký Futbal","Tennis","Volejbal","Bejzbal","Bicykel","Billiard","Bowling","Box","Paintball","Korčulovanie","Skateboard","SnowBoard","Surf","Lyžovanie","Plávanie","Behanie","Airsoft","Koncert","Kino","Maškaráda","Divadlo","Note","Protest","Pochod","Stretnutie sa s fanúšikmi","Party"};
    private static final int[] MARKERS = {R.drawable.futbal,R.drawable.hockey,R.drawable.american_footbal,R.drawable.tennisracket,R.drawable.volleyball,R.drawable.baseball,R.drawable.bike,R.drawable.biliard,R.drawable.bowling,R.drawable.boxing,R.drawable.paintball,R.drawable.roller_blading,R.drawable.skateboarding,R.drawable.snowboarding,R.drawable.surfing,R.drawable.skiing,R.drawable.swim,R.drawable.shoe,R.drawable.paintball,R.drawable.concert,R.drawable.kino,R.drawable.masquerade,R.drawable.theater,R.drawable.note,R.drawable.protest_nove,R.drawable.pochod_nove,R.drawable.marker_fanusikovia,R.drawable.party1};


    /**
     * These are label templates from the timeTitleSections array, and getView reads indexes 0 to
     * 4. Entries 0 and 1 are format strings that receive an integer count, and entries 2 to 4 are
     * shown as they are.
     */
    private String[]mPeriods;

    /**
     * The reference time is read once, at construction. Every age label stays relative to that
     * moment until a new adapter is built.
     */
    private long mActTimeInMillis;
    private Comparator<LastActivitiesConstruct> mComparator;
    public LastActivitiesAdapter(Context context, ArrayList<LastActivitiesConstruct> lastActivitiesConstructs) {
        super(context, 0, lastActivitiesConstructs);
        mPeriods = context.getResources().getStringArray(R.array.timeTitleSections);
        mActTimeInMillis = System.currentTimeMillis();
        mComparator = new Comparator<LastActivitiesConstruct>() {
            @Override
            public int compare(LastActivitiesConstruct lhs, LastActivitiesConstruct rhs) {
                final long lTime = lhs.timeInMillis;
                final long rTime = rhs.timeInMillis;
                // Larger (more recent) timestamps sort first. Comparing explicitly avoids the
                // overflow that subtracting two longs and casting to int could cause.
                return lTime > rTime ? -1 : (lTime == rTime ? 0 : 1);
            }
        };

    }

    // Sort akciu podla posledneho zmeneneho casu
    public void sortList() {
        // ArrayAdapter.sort reorders the backing list in place. The following notify call makes
        // the attached list redraw in the new order.
        this.sort(mComparator);
        notifyDataSetChanged();
    }

    /**
     * Holds the three child views, looked up once when a row is inflated, so rebinding a recycled
     * row needs no further lookups.
     */
    public class FBViewHolder {
        private final TextView name_activity,timestamp;
        private final ImageView icon;

        public FBViewHolder (View base) {
            name_activity = (TextView) base.findViewById(R.id.activityName);
            timestamp = (TextView) base.findViewById(R.id.activityTimestamp);
            icon = (ImageView) base.findViewById(R.id.lastActivityIcon);
        }

        public void updateItem (String activityName, String timestampPeriod, String event_subcategory_icon, String subcategory_name) {
            name_activity.setText(activityName);
            timestamp.setText(timestampPeriod);
            // The icon is cleared first so that a recycled row shows no icon, instead of the
            // previous item's, when the subcategory matches no entry.
            icon.setImageDrawable(null);

            // Linear search by exact, case-sensitive name. The event_subcategory_icon argument is
            // not consulted.
            for (int i = 0; i < SUBCATEGORIES.length; i++) {
                if (SUBCATEGORIES[i].equals(subcategory_name)) {
                    icon.setImageResource(MARKERS[i]);
                }
            }

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_last_activites, parent, false);
            convertView.setTag(new FBViewHolder(convertView));
        }

        final LastActivitiesConstruct item = getItem(position);

        // Age in whole seconds between the reference time and the item's time; for example, 90
        // minutes gives 5400.
        final int periodInSeconds = (int) ((mActTimeInMillis - item.timeInMillis) / 1000);
        final String period;
        // Under one day the label shows hours plus one: 5400 / 3600 = 1, which becomes 2. Under 30
        // days it shows days plus one, so 3 days and 2 hours gives 4.
        if (periodInSeconds < DAY_IN_SECONDS) {
            period = String.format(Locale.UK, mPeriods[0],(periodInSeconds / HOUR_IN_SECONDS) + 1);
        } else if (periodInSeconds < 30 * DAY_IN_SECONDS) {
            period = String.format(Locale.UK, mPeriods[1],(periodInSeconds / DAY_IN_SECONDS) + 1);
        } else if (periodInSeconds < 365 * DAY_IN_SECONDS) {
            // Ages from 30 days up to one year, then up to two years, then older, each get a fixed
            // label with no number.
            period = mPeriods[2];
        } else if (periodInSeconds < 2 * 365 * DAY_IN_SECONDS) {
            period = mPeriods[3];
        } else {
            period = mPeriods[4];
        }

        // Debug trace of the row position, the item's formatted time and the chosen label.
        logMsg(position + ". ITEM " + UiHelper.getSimpleTimestampFormat().format(new Date(item.timeInMillis)) + " " + period);
        ((FBViewHolder) convertView.getTag()).updateItem(item.activity,period,item.event_subcategory_icon, item.subcategory_name);

        return convertView;
    }

    private void logMsg(String msg) {
        UiHelper.logMsgWithClassName(this, msg);
    }
}
