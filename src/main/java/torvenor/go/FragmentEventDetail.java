/*
 * Shows one event from the fragment arguments as a detail screen. onViewCreated fills and themes
 * the text views, points the MapView and the street view panorama at the event's coordinates, and
 * starts two JSON queries. One query returns the participant list, which two AsyncTasks turn into
 * avatar views and a count. The other returns the current user's participation flag, which sets
 * the join button. onClick then reads the fields those steps stored (id, user_id, isParcitipant,
 * timestamp) to post join, leave or delete requests, add a calendar entry or switch between map
 * and street view.
 */
package torvenor.go;

import torvenor.go.api.GoApi;
import torvenor.go.api.QueryJsonListener;
import torvenor.go.data.Event;
import torvenor.go.helper.UiHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEventDetail extends Fragment implements View.OnClickListener, OnMapReadyCallback, StreetViewPanorama.OnStreetViewPanoramaChangeListener {

    /**
     * Key under which newInstance stores the Parcelable Event; onViewCreated and onMapReady both
     * read it back from getArguments().
     */
    public static final String SELECTED_EVENT = "selectedEvent";

    /**
     * Raw event timestamp. It is shown after reformatting and parsed again with the UiHelper
     * format when the calendar button is pressed.
     */
    private String timestamp;
    /**
     * Copied from the "isMyEvent" argument; when true, the main button deletes the event instead
     * of joining or leaving it.
     */
    private boolean isMyEvent;
    private TextView nazov_podujatia, CENA;
    private TextView creator23;
    /**
     * One slot per participant, sized in GetAvatars.onPostExecute; slots whose avatar text is
     * empty or "null" stay null.
     */
    private CircleImageView[] image;

    /**
     * Avatar row: hidden until GetAvatars finishes, then receives one CircleImageView per usable
     * avatar.
     */
    private LinearLayout mFrameCele2;

    private TextView TIMESTAMP;
    private TextView ADD_TO_EVENT;
    private TextView mAddToEvent;

    String oneObjectsItem3;
    /**
     * Key of the array that both queries and both AsyncTasks read from every response.
     */
    private static final String TAG_DATA = "data";

    private Button btnStreetView;

    MapView mapView;
    GoogleMap map;
    Dialog dialog;
    ListView lv;

    private String user_name;
    private String user_id;
    String author_id;
    private FrameLayout mFrameStreet;
    private FrameLayout mFrameMapView;
    private View mFrameCele;
    private View mProgressBar;
    String url_parti;
    String name_event;
    String partici;
    String id;
    private String author_name;
    /**
     * Participation flag from the per-user query: "0" and "1" select states in the button logic,
     * and null (query not yet answered) or any other value falls through to the join path in
     * onClick.
     */
    private String isParcitipant;
    private int isParcitipantint;
    private TextView distance_mer;
    private Date newDate;
    private String date;
    /**
     * 0 while the map frame is shown, 1 while the street view frame is shown; flipped by the
     * street_view button.
     */
    private int streetViewShown;
    /**
     * Per-user event query; path segments are event id, longitude, latitude, then user id, in that
     * order.
     */
    private String url;


    /**
     * Order matters: onViewCreated and onClick read allRegularTexty by position (0 add_to_event, 1
     * timestamp, 2 creator23, 3 address, 4 author_name, 5 capacita, 6 note, 7 nazov_podujatia, 8
     * subcategory_name, 9 cena), so inserting or reordering ids breaks those lookups.
     */
    private int[] regularTexty = {R.id.add_to_event, R.id.timestamp, R.id.creator23, R.id.address, R.id.author_name,
            R.id.capacita, R.id.note, R.id.nazov_podujatia , R.id.subcategory_name, R.id.cena  };

    /**
     * Views set in bold and recoloured per category.
     */
    private int[] BoldTexty = { R.id.capacity, R.id.navigation, R.id.price, R.id.distance, R.id.creator };

    /**
     * Parallel to the id arrays above; filled only when arguments are present.
     */
    private TextView[] allRegularTexty = new TextView[regularTexty.length];
    private TextView[] allBoldText = new TextView[BoldTexty.length];


    /**
     * Use this factory rather than the constructor: onViewCreated and onMapReady expect all three
     * argument keys in the Bundle.
     */
    public static FragmentEventDetail newInstance(Event selectedEvent, boolean isMyEvent, int category_id){
        FragmentEventDetail fragmentEventDetail = new FragmentEventDetail();
        Bundle args = new Bundle();
        args.putParcelable(SELECTED_EVENT, selectedEvent);
        args.putBoolean("isMyEvent", isMyEvent);
        args.putInt("category_id", category_id);
        fragmentEventDetail.setArguments(args);
        return fragmentEventDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_event_detail,container,false);
    }

    @Override
    public void onViewCreated(View view,final Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);

        // Found by id inside this fragment's own layout, so it must be looked up through the child
        // fragment manager.
        final SupportStreetViewPanoramaFragment streetViewPanoramaFragment =
                (SupportStreetViewPanoramaFragment) getChildFragmentManager()
                        .findFragmentById(R.id.streetviewpanorama);
        Typeface regular = UiHelper.getLightHelvetica(getActivity());

        mapView = (MapView) view.findViewById(R.id.mapView);
        // MapView needs onCreate forwarded before anything else; getMapAsync later calls
        // onMapReady on this fragment.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);

        // Both values are null when nothing was stored; onClick parses user_id as an int, so it
        // must hold a numeric string by then.
        user_name = prefs.getString("user_name", null);
        user_id =  prefs.getString("user_id", null);

        final Bundle args = getArguments();
        if (args != null){
            final Event event = args.getParcelable(SELECTED_EVENT);
            final Typeface bold = UiHelper.getBoldHelvetica(getActivity());
            int i;

            for(i=0; i<regularTexty.length; i++){
                allRegularTexty[i] = (TextView) view.findViewById(regularTexty[i]);
                allRegularTexty[i].setTypeface(regular);

            }

            // Indices follow the order of regularTexty.
            final TextView ADDRESS = allRegularTexty[3];
            ADD_TO_EVENT = allRegularTexty[0];
            TIMESTAMP = allRegularTexty[1];

            for(i=0; i<BoldTexty.length; i++){
                allBoldText[i] = (TextView)  view.findViewById(BoldTexty[i]);
                allBoldText[i].setTypeface(bold);
            }

            // getInt returns 0 when the key is absent. Ids 1 to 4 each pick a colour, toolbar,
            // button background and icon set; any other id keeps the layout's defaults.
            int category_id = args.getInt("category_id");

            // The host activity must be an ActivitySpc; it supplies the toolbar and the date
            // formatting used below.
            ActivitySpc context = (ActivitySpc) getActivity();

            if (category_id == 2) {
                for(i=0;i<BoldTexty.length;i++) {
                    allBoldText[i].setTextColor(getResources().getColor(R.color.cervenaCulture));
                }

                context.setToolbarBackground(R.drawable.culture_bar);
                ADD_TO_EVENT.setBackgroundResource(R.drawable.sign_button_culture);
                TIMESTAMP.setCompoundDrawablesWithIntrinsicBounds(R.drawable.calendar_detail_culture,0,0,0);
                ADDRESS.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map_point_culture, 0, 0, 0);
            }

            else if (category_id == 1){
                for(i=0;i<BoldTexty.length;i++) {
                    allBoldText[i].setTextColor(getResources().getColor(R.color.zelena_sport));
                }

                context.setToolbarBackground(R.drawable.sport_bar);
                ADD_TO_EVENT.setBackgroundResource(R.drawable.sign_button);
                TIMESTAMP.setCompoundDrawablesWithIntrinsicBounds(R.drawable.calendar_detail,0,0,0);
                ADDRESS.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map_point, 0, 0, 0);
            }
            else if (category_id == 3){
                for(i=0;i<BoldTexty.length;i++) {
                    allBoldText[i].setTextColor(getResources().getColor(R.color.fialova_party));
                }

                context.setToolbarBackground(R.drawable.party);

                ADD_TO_EVENT.setBackgroundResource(R.drawable.sign_button_party);
                TIMESTAMP.setCompoundDrawablesWithIntrinsicBounds(R.drawable.calendar_detail_party,0,0,0);
                ADDRESS.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map_point_party, 0, 0, 0);
            }

            else if (category_id == 4){
                for(i=0;i<BoldTexty.length;i++) {
                    allBoldText[i].setTextColor(getResources().getColor(R.color.modra_Social));
                }
                context.setToolbarBackground(R.drawable.social_bar2);

                ADD_TO_EVENT.setBackgroundResource(R.drawable.sign_button_social);
                ADDRESS.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map_point_social, 0, 0, 0);
                TIMESTAMP.setCompoundDrawablesWithIntrinsicBounds(R.drawable.calendar_detail_social,0,0,0);
            }
            Log.i("CATEGORY_ID", String.valueOf(category_id));
            timestamp = event.timestamp;
            isMyEvent = args.getBoolean("isMyEvent");
            // Same view already assigned from index 0 above.
            ADD_TO_EVENT = allRegularTexty[0];

            creator23 = allRegularTexty[2];

            TextView AUTHOR_NAME = allRegularTexty[4];
            TextView  CAPACITA = allRegularTexty[5];
            TextView NOTE = allRegularTexty[6];
            nazov_podujatia = allRegularTexty[7];

            CENA = allRegularTexty[9];

            TextView SUBCATEGORY_NAME =  allRegularTexty[8];
            ADD_TO_EVENT.setOnClickListener(this);
            TIMESTAMP.setOnClickListener(this);

            // A timestamp in yyyy-MM-dd HH:mm:ss form becomes yyyy/MM/dd HH:mm:ss, matching the
            // input pattern, and is rewritten day first as dd/MM/yyyy HH:mm:ss.
            String datumik = timestamp.replace("-", "/");
            String datum = context.formateDateFromstring("yyyy/MM/dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss", datumik);

            TIMESTAMP.setText(datum);
            id = event.id;
            CENA.setText(String.valueOf(event.price));
            ADDRESS.setText(event.address == null ? "" : event.address);
            AUTHOR_NAME.setText(event.author_name);
            author_name = event.author_name;
            distance_mer = (TextView) view.findViewById(R.id.distance_vzdialenost);
            // For example, a capacity of 20 shows "/20"; GetAll later writes the participant count
            // into creator23.
            CAPACITA.setText("/" + String.valueOf(event.capacity));
            SUBCATEGORY_NAME.setText("(" + event.subcategory_name + ")");

            // Coordinates are turned into strings only to build the query path below.
            String lon = String.valueOf(event.longitude);
            String lat = String.valueOf(event.latitude);

            streetViewPanoramaFragment.getStreetViewPanoramaAsync(
                    new OnStreetViewPanoramaReadyCallback() {
                        @Override
                        public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                            // savedInstanceState is null only on first creation; after a restore
                            // the panorama keeps the position it already had.
                            if (savedInstanceState == null) {
                                //here we pin the exact location we°d like to see
                                LatLng latLng = new LatLng(event.latitude, event.longitude);
                                panorama.setPosition(latLng);
                            }
                        }
                    });


            Button addCalendar = (Button) view.findViewById(R.id.add_calendar);
            addCalendar.setTypeface(bold);
            addCalendar.setOnClickListener(this);



            context.setNameToolbar(event.event_name);
            nazov_podujatia.setText(event.event_name);
            NOTE.setText(event.note == null ? "" : event.note);

            mFrameStreet = (FrameLayout) view.findViewById(R.id.mFrameStreet);
            mFrameMapView = (FrameLayout) view.findViewById(R.id.mapView_Frame);




            url = "http://backend.example/event/" + id +"/" + lon +"/" + lat +"/" + user_id;
            // Participant list for this event; its response feeds GetAvatars, GetAll and the
            // title.
            url_parti = "http://backend.example/participants/" + id;

            partici = "http://backend.example/participants/" + id;

            // The screen starts with the map frame visible.
            streetViewShown = 0;

            mProgressBar = view.findViewById(R.id.progressbar_view);
            // The progress view stays up and the avatar row stays hidden until
            // GetAvatars.onPostExecute swaps them.
            mProgressBar.setVisibility(View.VISIBLE);
            mFrameCele = view.findViewById(R.id.cele);

            mFrameCele2 = (LinearLayout) view.findViewById(R.id.cele2);
            mFrameCele2.setVisibility(View.GONE);

            btnStreetView = (Button) view.findViewById(R.id.street_view);
            btnStreetView.setTypeface(bold);
            btnStreetView.setOnClickListener(this);
            Log.i("LINE_COUNT", String.valueOf(ADDRESS.getLineCount()));
            // The address icon is removed whenever the view reports at least one line.
            if(ADDRESS.getLineCount() > 0) {
                ADDRESS.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // The event's owner sees a red delete button, overriding the category background set
            // above; the per-user query callback applies the same state again.
            if(isMyEvent){
                ADD_TO_EVENT.setBackgroundResource(R.drawable.red_button);
                ADD_TO_EVENT.setText("Remove Event");
                ADD_TO_EVENT.setEnabled(true);
            }

        }



        // Both AsyncTasks get the same response and run on the thread pool, so they work
        // concurrently. If the data array is empty, getJSONObject(0) throws and the title update
        // and toast are skipped, but the tasks have already started.
        GoApi.getApi(getActivity()).query(url_parti, new QueryJsonListener() {
            @Override
            public void onJsonQuery(JSONObject json) {

                try{
                    new GetAvatars().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
                    new GetAll().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
                    JSONObject firstArticle = json.getJSONArray(TAG_DATA).getJSONObject(0);
                    Log.i("FIRST_ARTICLE", firstArticle.toString());
                    name_event = firstArticle.getString("event_name");

                        nazov_podujatia.setText(name_event);
                    // The response can arrive after the fragment is detached, so the toast is
                    // shown only while an activity exists.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Received!",Toast.LENGTH_LONG).show();
                } catch (JSONException ex){

                }



            }
        });



        // The first element carries user_is_participant, event_distance and event_author_id. A
        // JSON failure only logs, leaving the distance, author link and button as they were.
        GoApi.getApi(getActivity()).query(url, new QueryJsonListener() {
            @Override
            public void onJsonQuery(JSONObject json) {

                try{
                    JSONObject firstArticle = json.getJSONArray(TAG_DATA).getJSONObject(0);
                    isParcitipant = firstArticle.getString("user_is_participant");
                    Log.i("ISPART", isParcitipant);
                    String distance = firstArticle.getString("event_distance");
                    distance_mer.setText(distance);
                    author_id = firstArticle.getString("event_author_id");

                    // Tapping the author name opens that author's profile through the host
                    // activity.
                    allRegularTexty[4].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.i("AUTHOR_ID", author_id);
                            ((ActivitySpc)getActivity()).showSelectedProfile(author_id);
                        }
                    });

                    // Button states: owner gets "Remove Event"; "0" is a pending request and
                    // disables the button; "1" turns it red with "Remove me"; any other value
                    // keeps the layout text and stays enabled.
                    if(isMyEvent) {
                        ADD_TO_EVENT.setBackgroundResource(R.drawable.red_button);
                        ADD_TO_EVENT.setText("Remove Event");
                        ADD_TO_EVENT.setEnabled(true);
                    }

                    else if(!isMyEvent) {

                        if("0".equals(isParcitipant)){
                            ADD_TO_EVENT.setText("You are not confirmed");
                            ADD_TO_EVENT.setEnabled(false);

                        } else if("1".equals(isParcitipant)){

                            ADD_TO_EVENT.setBackgroundResource(R.drawable.red_button);
                            ADD_TO_EVENT.setText("Remove me");

                        }
                    }

                } catch (JSONException ex){
                    logMsg("USER JSON fail");
                }

            }
        });


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = mapView.getMap();

        map.getUiSettings().setMyLocationButtonEnabled(true);

        final Bundle args = getArguments();
        if (args != null){
            final Event event = args.getParcelable(SELECTED_EVENT);

            LatLng latLng = new LatLng(event.latitude, event.longitude);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11));

            MapsInitializer.initialize(getActivity());
            map.setMyLocationEnabled(true);

            MarkerOptions mo = new MarkerOptions()
                  .title(event.event_name)
                  .snippet(event.event_address)
                  .position(latLng);

            // Try to set marker icon
            int resId = Event.getSubcategoryMarker(Event.getCategoryFromId(event.category_id), event.subcategory_name);

            // If found re id icon -> set it
            if (resId > 0) {
                mo.icon(BitmapDescriptorFactory.fromResource(resId));
            } else {
                // No icon was found, so the default marker is kept. The toast concatenates the id
                // and the name, so category 3 with subcategory "Disco" shows "3Disco".
                Toast.makeText(getActivity(), String.valueOf(event.category_id + event.subcategory_name), Toast.LENGTH_LONG).show();
            }

            // Add new marker
            map.addMarker(mo);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // MapView does not follow the fragment lifecycle on its own; each callback here forwards
        // the matching call.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment's own pause work, and destroyed before
        // super.onDestroy below.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its camera state in the same Bundle it later gets in onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }



    @Override
    public void onClick(View view) {
        // Handles the street_view, add_calendar and add_to_event buttons; other ids do nothing.
        int viewId = view.getId();
        switch (viewId) {
            case R.id.street_view:
                // The frames are toggled with INVISIBLE rather than GONE, so the hidden frame
                // keeps its layout space; the button text names the view the next tap will show.
                if(streetViewShown==0) {
                    mFrameMapView.setVisibility(View.INVISIBLE);
                    mFrameStreet.setVisibility(View.VISIBLE);
                    btnStreetView.setText("View Map");
                    streetViewShown = 1;
                } else {
                    mFrameStreet.setVisibility(View.INVISIBLE);
                    mFrameMapView.setVisibility(View.VISIBLE);
                    btnStreetView.setText("Street View");
                    streetViewShown = 0;
                }
                break;


            case R.id.add_calendar:
                try {
                    // If the timestamp cannot be parsed, the stack trace is printed and no
                    // calendar screen opens.
                    newDate = UiHelper.getSimpleTimestampFormat().parse(timestamp);
                    date = DateFormat.getDateTimeInstance().format(newDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    break;
                }


                // Opens a calendar editor for a new event: begin and end are the same instant, the
                // event repeats yearly, and the title comes from nazov_podujatia, which the
                // participants response may have replaced.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", newDate.getTime());
                intent.putExtra("allDay", false);
                intent.putExtra("rrule", "FREQ=YEARLY");
                intent.putExtra("endTime", newDate.getTime());
                intent.putExtra("title", nazov_podujatia.getText().toString());
                startActivity(intent);
                break;

            case R.id.add_to_event:

                // Three request paths: the owner deletes the event, a confirmed participant ("1")
                // leaves, anyone else joins; "0" only shows a waiting toast. Each request hides
                // the content and shows the progress view until its Runnable restores them.
                if(isMyEvent){
                    mProgressBar.setVisibility(View.VISIBLE);
                    mFrameCele2.setVisibility(View.GONE);
                    mFrameCele.setVisibility(View.GONE);
                    allRegularTexty[0].setVisibility(View.GONE);
                    // id and user_id must be numeric strings; Integer.parseInt throws on null or
                    // other text.
                    int user = Integer.parseInt(user_id);
                    int event_id = Integer.parseInt(id);
                    Log.i("REMOVE_USER", String.valueOf(user));
                    Log.i("REMOVE_EVENT_ID", String.valueOf(event_id));
                    HashMap<String, String> params = new HashMap<>();
                    params.put("author_id", String.valueOf(user));
                    params.put("event_id", String.valueOf(event_id));
                    // After deletion the host activity must implement IGoActivity, whose
                    // showEventsAfterRemove takes the user back to the event list.
                    GoApi.getApi(getActivity()).jsonPostRequest(getActivity(), GoApi.REMOVE_EVENT, params, null, new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                            mFrameCele.setVisibility(View.VISIBLE);
                            mFrameCele2.setVisibility(View.VISIBLE);
                            allRegularTexty[0].setVisibility(View.VISIBLE);

                            ((IGoActivity) getActivity()).showEventsAfterRemove();
                        }
                    });

                } else if("1".equals(isParcitipant)){
                    // The event author is matched by user name, not id, and gets a toast instead
                    // of a leave request.
                    if(user_name.equals(author_name)){
                        Toast.makeText(getActivity(), "Ako autor eventu, môžeš len zmazať event", Toast.LENGTH_SHORT).show();
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mFrameCele2.setVisibility(View.GONE);
                        mFrameCele.setVisibility(View.GONE);
                        allRegularTexty[0].setVisibility(View.GONE);
                        int user = Integer.parseInt(user_id);
                        int event_id = Integer.parseInt(id);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("user_id", String.valueOf(user));
                        params.put("event_id", String.valueOf(event_id));
                        GoApi.getApi(getActivity()).jsonPostRequest(getActivity(), GoApi.REMOVE_PARTICIPANT, params, null, new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.GONE);
                                mFrameCele.setVisibility(View.VISIBLE);
                                mFrameCele2.setVisibility(View.VISIBLE);
                                allRegularTexty[0].setVisibility(View.VISIBLE);
                            }
                        });
                    }


                } else if("0".equals(isParcitipant))
                    Toast.makeText(getActivity(), "Čaká sa na potvrdenie", Toast.LENGTH_SHORT).show();
                else {

                    // Reached when isParcitipant is neither "0" nor "1", including null before the
                    // per-user query has answered.
                    mProgressBar.setVisibility(View.VISIBLE);
                    mFrameCele2.setVisibility(View.GONE);
                    mFrameCele.setVisibility(View.GONE);
                    allRegularTexty[0].setVisibility(View.GONE);
                    int user = Integer.parseInt(user_id);
                    int event_id = Integer.parseInt(id);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_id", String.valueOf(user));
                    params.put("event_id", String.valueOf(event_id));

                    GoApi.getApi(getActivity()).jsonPostRequest(getActivity(), GoApi.ADD_PARTICIPANT, params, null, new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                            mFrameCele.setVisibility(View.VISIBLE);
                            mFrameCele2.setVisibility(View.VISIBLE);
                            allRegularTexty[0].setVisibility(View.VISIBLE);
                        }
                    });
                }

                break;

        }
    }




    @Override
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation streetViewPanoramaLocation) {

    }




    private void logMsg(String msg) {
        // Delegates logging to UiHelper, passing this fragment along with the message.
        UiHelper.logMsgWithClassName(this, msg);
    }


    /**
     * Turns the participants response into parallel arrays of avatar URLs and user ids off the UI
     * thread, then adds one clickable avatar per usable URL to mFrameCele2.
     */
    private class GetAvatars extends AsyncTask<JSONObject,Void,String[]>
    {
        private String[] mAvatars;

        private String[] mId;

        private JSONArray participants;

        @Override
        protected String[] doInBackground(JSONObject... params)
        {
            // Returns null when no response was passed or the JSON is malformed; onPostExecute
            // then adds no avatars but still hides the progress view.
            if(params==null || params.length==0)
                return null;

            // Getting JSON Array node
            final JSONObject object = params[0];

            try {
                 participants = object.getJSONArray(TAG_DATA);

                // looping through all participants
                mAvatars = new String[participants.length()];
                mId = new String[mAvatars.length];
                for (int i = 0; i < participants.length(); i++) {
                    JSONObject oneObject = participants.getJSONObject(i);
                    // Read only to make a missing user_name raise JSONException; its value is
                    // discarded.
                    oneObject.getString("user_name");

                    mAvatars[i] = oneObject.getString("user_avatar");
                    mId[i] = oneObject.getString("user_id");

                }
            } catch (JSONException e) {
                return null;
            }

            return mAvatars;
        }

        @Override
        protected void onPostExecute(String[] avatars)
        {
            super.onPostExecute(avatars);

            mProgressBar.setVisibility(View.GONE);
            mFrameCele2.setVisibility(View.VISIBLE);
            // participants stays null if reading the data array failed, which gives an empty image
            // array.
            image = new CircleImageView[participants == null ? 0 : participants.length()];
            if(avatars!=null) {

                for(int i = 0 ; i < participants.length(); i++) {

                    // Once the task is cancelled or the fragment has lost its activity, every
                    // remaining participant is skipped.
                    if(isCancelled() || getActivity()==null)
                        continue;

                    // This loop runs once, so continue skips only the current participant.
                    for(int pass = 0; pass<1; pass++) {

                        // org.json returns a JSON null from getString as the text "null", so that
                        // text is treated like a missing avatar.
                        if (TextUtils.isEmpty(avatars[i]) || "null".equals(avatars[i])){
                            continue;
                        }

                        Log.i("AVATARS", avatars[i]);
                        final String avataris = avatars[i];
                        Log.i("avataris", avataris);

                        final CircleImageView rowImageView = new CircleImageView(getActivity());

                        // getDimension gives pixels as a float; the cast truncates it.
                        int dp = (int)getResources().getDimension(R.dimen.image_parti);
                        int border_width = (int) getResources().getDimension(R.dimen.border_width);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp,dp);
                        // Left margin of 10 pixels between avatars.
                        lp.setMargins(10, 0, 0, 0);
                        rowImageView.setLayoutParams(lp);
                        rowImageView.setBorderColor(Color.parseColor("#DDDDDD"));
                        rowImageView.setBorderWidth(border_width);
                        mFrameCele2.addView(rowImageView);

                        image[i] = rowImageView;
                        Picasso.with(getActivity()).load(avataris).into(rowImageView);
                        // Copy of i captured by the click listener, which opens that participant's
                        // profile using mId.
                        final int finalI = i;
                        image[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ActivitySpc)getContext()).showSelectedProfile(mId[finalI]);

                            }
                        });


                    }

                   }

            }

        }


    }


    /**
     * Reads only the data array of the participants response so its length can be shown as a count
     * in creator23.
     */
    private class GetAll extends AsyncTask<JSONObject,Void,JSONArray>
    {
        @Override
        protected JSONArray doInBackground(JSONObject... params) {

            // Stays null when the data array is missing; the count then shows "0".
            JSONArray participants = null;
            // Getting JSON Array node
            final JSONObject jsonObj = params[0];

            try {
                participants = jsonObj.getJSONArray(TAG_DATA);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return participants;
        }

        @Override
        protected void onPostExecute(JSONArray result)
        {
            super.onPostExecute(result);
            // For example, a data array of 3 participants shows "3".
            creator23.setText(result == null ? "0" : Integer.toString(result.length(), 10));


        }
    }
}
