/*
 * Binds the user's own events into list rows that show the name, a reformatted date, the address
 * and a subcategory icon. Tapping a row opens that event through the hosting activity. The
 * adapter's context must be an ActivitySpc, because getView casts it for both date formatting and
 * click handling. Tapping a row also hides the add-event bar given at construction.
 */
package torvenor.go;

import torvenor.go.data.Event;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MyEventsAdapter extends ArrayAdapter<Event> {
    /**
     * This array is parallel to MARKERS: a name's index selects the drawable at the same index, so
     * the two arrays must stay aligned.
     */
    private static final String[] SUBCATEGORIES = {"Futbal","Hokej","Americký Futbal","Tennis","Volejbal","Bejzbal","Bicykel","Billiard","Bowling","Box","Paintball","Korčulovanie","Skateboard","SnowBoard","Surf","Lyžovanie","Plávanie","Behanie","Airsoft","Koncert","Kino","Maškaráda","Divadlo","Note","Protest","Pochod","Stretnutie sa s fanúšikmi","Party"};
    private static final int[] MARKERS = {R.drawable.futbal,R.drawable.hockey,R.drawable.american_footbal,R.drawable.tennisracket,R.drawable.volleyball,R.drawable.baseball,R.drawable.bike,R.drawable.biliard,R.drawable.bowling,R.drawable.boxing,R.drawable.paintball,R.drawable.roller_blading,R.drawable.skateboarding,R.drawable.snowboarding,R.drawable.surfing,R.drawable.skiing,R.drawable.swim,R.drawable.shoe,R.drawable.paintball,R.drawable.concert,R.drawable.kino,R.drawable.masquerade,R.drawable.theater,R.drawable.note,R.drawable.protest_nove,R.drawable.pochod_nove,R.drawable.marker_fanusikovia,R.drawable.party1};
    private static final int[] CULTURE_MARKER_RES_IDS = new int[]{};
    private static final int[] PARTY_MARKER_RES_IDS = new int[]{};
    private static final int[] SOCIAL_MARKER_RES_IDS = new int[]{};


    private final View mAddEventBar;

    public MyEventsAdapter(Context context,ArrayList<Event> myEvents, View addEventBar) {
        super(context, 0, myEvents);
        mAddEventBar = addEventBar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no view holder here, so each bind looks the child views up again.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.myevents_item, parent, false);
        }

        final Event myEvent= getItem(position);
        TextView nazov = (TextView) convertView.findViewById(R.id.nazov_akcie);

        nazov.setText(myEvent.name);

        // Dashes become slashes, so a yyyy-MM-dd prefix reads as yyyy/MM/dd and matches the input
        // pattern passed next. The output pattern asks for day-first order.
        String datumik = myEvent.timestamp.replace("-","/");
        String datum =  ((ActivitySpc)getContext()).formateDateFromstring("yyyy/MM/dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss", datumik);

        TextView cas = (TextView) convertView.findViewById(R.id.time_text);
        cas.setText(datum);

        TextView adresa = (TextView) convertView.findViewById(R.id.adresa);
        adresa.setText(myEvent.address);

        Log.i("SUBCATEGORY_NAME",myEvent.subcategory_name);
        ImageView kruh=(ImageView) convertView.findViewById(R.id.kruh);
        // If no name matches, the image is left as it was, so a recycled row keeps whatever icon
        // it showed before.
        for (int i = 0; i < SUBCATEGORIES.length; i++) {
            Log.i("DOSLO TU","Došlo");
            if (SUBCATEGORIES[i].equals(myEvent.subcategory_name)) {
                kruh.setImageResource(MARKERS[i]);
            }
        }




        // A new listener replaces the old one on every bind, so the captured myEvent always
        // belongs to the row's current position.
        convertView.findViewById(R.id.fullItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("LATITUDE",String.valueOf(myEvent.latitude));
                Log.i("LONGITUDE",String.valueOf(myEvent.latitude));

                // The bar is hidden before the selected event is shown.
                mAddEventBar.setVisibility(View.INVISIBLE);

                // Passed as true to showSelectedEvent, marking the event as one of the user's own.
                boolean isMyEvent = true;
                ((ActivitySpc) getContext()).showSelectedEvent(myEvent,isMyEvent,myEvent.category_id);

            }
        });

        return convertView;
    }
}
