/*
 * Shows notifications newest first, each with a subcategory icon, a message chosen by its type,
 * and how long ago it happened. Ages are measured against the time taken when the adapter is
 * built. They are sorted into hour, day and longer labels from the timeTitleSections array. Rows
 * reuse an FBViewHolder kept as the view tag, and its updateItem sets the text, row height, button
 * visibility and click handlers for the notification type. The confirm and decline buttons post
 * the event id and both user ids through GoApi.
 */
package torvenor.go;

import torvenor.go.api.GoApi;
import torvenor.go.data.getNotificationsConstruct;
import torvenor.go.helper.UiHelper;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class getNotificationsAdapter extends ArrayAdapter<getNotificationsConstruct> {

    /**
     * Bucket sizes in seconds: 3600 per hour and 86400 per day.
     */
    private final static int HOUR_IN_SECONDS = 1 * 60 * 60;
    private final static int DAY_IN_SECONDS = 24 * HOUR_IN_SECONDS;
    /**
     * SUBCATEGORIES and MARKERS are parallel arrays of 28 entries each. The name at index i picks
     * the drawable at the same index, so an entry added or moved in one array must be matched in
     * the other.
     */
    private final static String[] SUBCATEGORIES = new String[]{"Futbal",
               "Hokej",
              "Americký Futbal",
              "Tennis",
              "Volejbal",
             "Bejzbal",
              "Bicykel",
              "Billiard",
              "Bowling",
             "Box",
             "Paintball",
             "Korčulovanie",
              "Skateboard",
              "SnowBoard",
              "Surf",
             "Lyžovanie",
              "Plávanie",
              "Behanie",
            "Airsoft",
              "Koncert",
              "Kino",
              "Maškaráda",
            "Divadlo",
            "Note",
              "Protest",
             "Pochod",
              "Stretnutie sa s fanúšikmi",
              "Party"};

    private final static int[] MARKERS = new int[]{R.drawable.futbal,
            R.drawable.hockey,
            R.drawable.american_footbal,
            R.drawable.tennisracket,
            R.drawable.volleyball,
            R.drawable.baseball,
            R.drawable.bike,
            R.drawable.biliard,
            R.drawable.bowling,
            R.drawable.boxing,
            R.drawable.paintball,
            R.drawable.roller_blading,
            R.drawable.skateboarding,
            R.drawable.snowboarding,
            R.drawable.surfing,
            R.drawable.skiing,
            R.drawable.swim,
            R.drawable.shoe,
            R.drawable.paintball,
            R.drawable.concert,
            R.drawable.kino,
            R.drawable.masquerade,
            R.drawable.theater,
            R.drawable.note,
            R.drawable.protest_nove,
            R.drawable.pochod_nove,
            R.drawable.marker_fanusikovia,
            R.drawable.party1};
            /**
             * Filled from timeTitleSections. getView reads indexes 0 to 4 and uses the first two
             * as format patterns given one integer.
             */
            private String[] mPeriods;
    /**
     * Fixed at construction, so every age is relative to that moment until a new adapter is made.
     */
    private long mActTimeInMillis;

     private Comparator<getNotificationsConstruct> mComparator;


    public getNotificationsAdapter(Context context, ArrayList<getNotificationsConstruct> notifications) {
        super(context, 0, notifications);

        mPeriods = context.getResources().getStringArray(R.array.timeTitleSections);
        mActTimeInMillis = System.currentTimeMillis();


        mComparator = new Comparator<getNotificationsConstruct>() {
            @Override
            public int compare(getNotificationsConstruct lhs, getNotificationsConstruct rhs) {
                long lTime = lhs.timeInMillis;
                long rTime = rhs.timeInMillis;
                // Newest first: a larger timeInMillis sorts earlier. Comparing the values instead
                // of subtracting them avoids overflow when a long difference is cut to int.
                return lTime > rTime ? -1 : (lTime == rTime ? 0 : 1);
            }
        };
    }

    /**
     * Reorders the backing list with mComparator, then notifies the list so it redraws in the new
     * order.
     */
    public void sortList() {
        sort(mComparator);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_notifications_confirm, parent, false);
            convertView.setTag(new FBViewHolder(convertView));
        }

        final getNotificationsConstruct item = getItem(position);
        // The difference is divided by 1000 to give the age in whole seconds.
        int periodInSeconds = (int) ((mActTimeInMillis - item.timeInMillis) / 1000);

        String period;

        // Integer division rounds down, so the +1 counts the hour or day in progress. An age of
        // 5000 seconds gives 5000 / 3600 + 1 = 2 for the hour label. Three days (259200 seconds)
        // gives 259200 / 86400 + 1 = 4 for the day label.
        if (periodInSeconds < DAY_IN_SECONDS) {
            period = String.format(Locale.UK, mPeriods[0], periodInSeconds / HOUR_IN_SECONDS + 1);
        } else if (periodInSeconds < DAY_IN_SECONDS * 30) {
            period = String.format(Locale.UK, mPeriods[1], periodInSeconds / DAY_IN_SECONDS + 1);
        } else if (periodInSeconds < DAY_IN_SECONDS * 365) {
            // Ages from 30 to 365 days, from 365 to 730 days, and anything older get fixed labels
            // without a number.
            period = mPeriods[2];
        } else if (periodInSeconds < DAY_IN_SECONDS * 730) {
            period = mPeriods[3];
        } else {
            period = mPeriods[4];
        }
        logMsg(position + ". ITEM " + UiHelper.getSimpleTimestampFormat().format(new Date(item.timeInMillis)) + " " + period);

        final FBViewHolder holder = (FBViewHolder) convertView.getTag();
        // The holder receives the item's fields one by one, so this argument order must match
        // updateItem's parameter list exactly.
        holder.updateItem(item.activity, period, item.notification_typ, item.from_user_name, item.event_name, item.event_subcategory_icon, item.user_id, item.author_id, item.event_id, item.participant_confirmed,
        item.subcategory_name, item.for_user_id, item.from_user_id);

        return convertView;
    }

    private void logMsg(String msg) {
        UiHelper.logMsgWithClassName(this, msg);
    }

    public class FBViewHolder {
        private final ImageView icon;
        private final TextView name_activity;
        private final TextView timestamp;
        private final TextView confirm;
        private final TextView notconfirm;
        private final RelativeLayout full_item;

        public FBViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.lastActivityIcon);
            name_activity = (TextView) convertView.findViewById(R.id.activityName);
            timestamp = (TextView) convertView.findViewById(R.id.activityTimestamp);
            confirm = (TextView) convertView.findViewById(R.id.confirm);
            notconfirm = (TextView) convertView.findViewById(R.id.notconfirm);
            full_item = (RelativeLayout) convertView.findViewById(R.id.full_item);
        }

        public void updateItem(String activityName, String timestampPeriod,  String notification_typ, String from_user_name, String event_name, String event_subcategory_icon, final String user_id, final String author_id, final String event_id, String participant_confirmed, final String subcategory_name, final String for_user_id, final String from_user_id) {

            timestamp.setText(timestampPeriod);

                // Pixel sizes cut to int: the plain row height, and the taller one used when the
                // confirm and decline buttons are shown.
                int rowHeight = (int) getContext().getResources().getDimension(R.dimen.notifiactionlostwidth);
                int rowHeightWithButtons = (int) getContext().getResources().getDimension(R.dimen.notificationswidthmany);

            // The loop does not stop at the first match. With no match, the ImageView is cleared.
            icon.setImageDrawable(null);
            // Matching is by exact, case-sensitive name against subcategory_name.
            for(int i = 0; i < SUBCATEGORIES.length;i++){
                if (SUBCATEGORIES[i].equals(subcategory_name)){

                        icon.setImageResource(MARKERS[i]);

                }
            }

            // Types "1", "3", "4" and "5" each set the row height, hide both buttons and replace
            // the row's click listener, because a recycled row may still hold another item's
            // state. Type "2" does the same for participant_confirmed values "0" and "1".
            switch(notification_typ){
                case "1":
                    full_item.getLayoutParams().height = rowHeight;
                    name_activity.setText(from_user_name + " potvrdil tvoju účasť na Evente: " + event_name);
                    confirm.setVisibility(View.GONE);
                    notconfirm.setVisibility(View.GONE);
                    full_item.setOnClickListener(null);
                break;
                case "2":
                    name_activity.setText(from_user_name + " sa pridal do tvojho Eventu: " + event_name);
                      // Only an unconfirmed participant ("0") gets the taller row with both
                      // buttons visible, and the row itself stays unclickable.
                      if (participant_confirmed.equals("0")) {
                          full_item.getLayoutParams().height = rowHeightWithButtons;
                          confirm.setVisibility(View.VISIBLE);
                          notconfirm.setVisibility(View.VISIBLE);
                          full_item.setOnClickListener(null);
                      }
                      else if (participant_confirmed.equals("1")) {
                          confirm.setVisibility(View.GONE);
                          notconfirm.setVisibility(View.GONE);
                          full_item.getLayoutParams().height = rowHeight;
                          full_item.setOnClickListener(null);
                      }
                    break;
                case "3":
                    name_activity.setText(from_user_name + " vytvoril nový event: " + event_name);
                    confirm.setVisibility(View.GONE);
                    notconfirm.setVisibility(View.GONE);
                    full_item.getLayoutParams().height = rowHeight;
                    full_item.setOnClickListener(null);
                    break;

                case "4":
                    name_activity.setText(from_user_name + " Upravil event: " + event_name);
                    confirm.setVisibility(View.GONE);
                    notconfirm.setVisibility(View.GONE);
                    full_item.getLayoutParams().height = rowHeight;
                    full_item.setOnClickListener(null);
                    break;

                case "5":
                    name_activity.setText("Nezabudni ohodnotiť užívateľa: " + from_user_name);
                    confirm.setVisibility(View.GONE);
                    notconfirm.setVisibility(View.GONE);
                    full_item.getLayoutParams().height = rowHeight;
                    // Type "5" is the only type whose row is clickable. A tap asks the ActivitySpc
                    // host to start a review with for_user_id and from_user_id.
                    full_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ActivitySpc)getContext()).review_user(for_user_id,from_user_id);
                        }
                    });
                    break;
            }

            // Both button listeners are replaced on every bind, even while the buttons are hidden,
            // so a click always sends the ids of the item currently shown.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    Log.i("USER_ID", user_id);
                    Log.i("AUTHOR_ID", author_id);
                    // The keys are filled crosswise: "user_id" gets author_id and "author_id" gets
                    // user_id.
                    params.put("user_id", author_id);
                    params.put("author_id", user_id);
                    params.put("event_id", event_id);
                    // The completion Runnable is empty, so nothing in this adapter updates the row
                    // when the request finishes.
                    GoApi.getApi(getContext()).jsonPostRequest(getContext(), GoApi.CONFIRM_USER, params,null, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
            notconfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_id", author_id);
                    params.put("author_id", user_id);
                    params.put("event_id", event_id);
                    // Same parameters as the confirm request, sent to NOTCONFIRM_USER instead.
                    GoApi.getApi(getContext()).jsonPostRequest(getContext(), GoApi.NOTCONFIRM_USER, params,null, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }
    }
}
