/*
 * Shows the events of one category as map markers, or, in add-event mode, lets the user long-press
 * a spot and confirm it as the place of a new event. The arguments supply the mode, any preloaded
 * events and a starting location. With no preloaded events, the server is queried and its reply is
 * parsed on the GetEvents background task, which then redraws through setMapFunction. The map
 * arrives asynchronously in onMapReady, which centres the camera and applies the current mode, so
 * markers appear only once both the map and an event array exist. The host activity gets marker
 * taps, new-event positions and loaded events through IGoActivity, and the fragment is registered
 * with it from onViewCreated until onDestroyView.
 */
package torvenor.go;

import torvenor.go.api.GoApi;
import torvenor.go.api.QueryJsonListener;
import torvenor.go.data.ActGpsLocation;
import torvenor.go.data.Event;
import torvenor.go.helper.UiHelper;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map page that either shows one category's events as markers or, when the category is ADD_EVENT_MAP, lets
 * the user long-press a point to add a new event.
 */
public class FragmentMap extends Fragment implements IGoFragment, View.OnClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback, GoogleMap.OnMapLongClickListener {
    /**
     * Current mode: either a category code that Event.getCategoryId turns into the id used for
     * filtering, or ADD_EVENT_MAP. onMarkerClick, onMapLongClick and GetEvents all read it.
     */
    private int mEventCategory;
    /**
     * Events to draw and to search on marker taps. Null or empty until the arguments or GetEvents
     * fill it, and set to null again in onDestroyView.
     */
    private Event[] mEventsArray;
    /**
     * Set only in onMapReady and reset in onDestroyView. While it is null, filterEvents and
     * setMapFunction skip drawing.
     */
    private GoogleMap mMap;
    /**
     * Starting location from the arguments in onMapReady, then replaced by each long-pressed
     * point. The confirm button and the dialog send these values to addNewEvent.
     */
    private double mLatitude;
    private double mLongitude;
    private int zachrana;
    private CircleOptions circleoptions;
    private Circle circle;
    private Circle circle1;
    /**
     * Private preferences file holding a stored position as strings under mLatitude and
     * mLongitude. It is read only when no location argument is given.
     */
    private SharedPreferences prefs;
    private View mNotificationBar;
    /**
     * The pending new-event marker, of which at most one exists at a time.
     */
    private Marker marker;
    /**
     * Hidden when add-event mode starts and shown again once a point is long-pressed.
     */
    private TextView mBtnConfirm;

    /**
     * Packs the mode, the preloaded events and the location into the argument bundle, which
     * onViewCreated and onMapReady read back. The array and the location may be null.
     */
    public static FragmentMap newInstance(int eventCategory, Event[] eventsArray, ActGpsLocation actLocation, int category) {
        FragmentMap fragment = new FragmentMap();
        Bundle args = new Bundle();
        args.putInt("eventsCategory", eventCategory);
        args.putParcelableArray("eventsArray", eventsArray);
        args.putParcelable("actLocation", actLocation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logMsg("onViewCreated");
        ((IGoActivity) getActivity()).registerFragUpdates(FragmentMap.this);
        // Initialises the Maps library so BitmapDescriptorFactory can build marker icons.
        MapsInitializer.initialize(getActivity());
        mNotificationBar = view.findViewById(R.id.mapNotificationBar);

        // ADD_EVENT_MAP marks add-new-event mode, which shows the hint bar. Any other value hides
        // it.
        if (getArguments() == null || getArguments().getInt("eventsCategory") != ADD_EVENT_MAP)
            mNotificationBar.setVisibility(View.GONE);
        else
            mNotificationBar.setVisibility(View.VISIBLE);

        prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        Bundle args = getArguments();
        if (args != null) {
            mEventCategory = args.getInt("eventsCategory");
            mEventsArray = (Event[]) args.getParcelableArray("eventsArray");

            // Only an absent or empty event array triggers the fetch. GetEvents reads the JSON
            // from its second argument.
            if (mEventsArray == null || mEventsArray.length == 0) {
                final String url = "http://go-api.example/events/17.109722/48.143889/6/0";

                GoApi.getApi(getActivity()).query(url,
                        new QueryJsonListener() {

                            @Override
                            public void onJsonQuery(JSONObject jsonObject) {
                                new GetEvents().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mEventCategory, jsonObject);
                            }
                        });
            }

            // getMapAsync calls onMapReady later on the main thread, so no code here can rely on
            // mMap being set. It is null after every onDestroyView, so each new view requests the
            // map again.
            if (mMap == null) {
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            }


            else if (mLongitude > 0 || mLatitude > 0) {

            }
        }

        Typeface tf = UiHelper.getBoldHelvetica(getActivity());

        ((TextView) view.findViewById(R.id.nadpis)).setTypeface(tf);

        mBtnConfirm = (TextView) view.findViewById(R.id.potvrdit);
        mBtnConfirm.setOnClickListener(this);
        mBtnConfirm.setTypeface(UiHelper.getLightHelvetica(getContext()));


    }

    @Override
    public void onMapReady(GoogleMap mMap) {
        // A map that arrives once its view is gone is left; a new view asks for its own.
        if (getView() == null)
            return;
        // The parameter hides the field, so both names refer to the same map from here on.
        this.mMap = mMap;
        this.mMap.getUiSettings().setMyLocationButtonEnabled(true);

        // The location layer, listeners, camera move and mode setup run only if either location
        // permission is granted. Without one, this method returns with no markers and no
        // long-press handling.
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            this.mMap.setMyLocationEnabled(true);
            this.mMap.setOnMarkerClickListener(this);



            Bundle args = getArguments();

            if (args != null) {
                ActGpsLocation actLocation = args.getParcelable("actLocation");

                if (actLocation != null) {
                    mLatitude = actLocation.getLatitude();
                    mLongitude = actLocation.getLongitude();

                    // The camera moves only when both coordinates are positive. For example,
                    // latitude 48.1 with longitude -2.3, or a (0, 0) location, leaves the camera
                    // where it was. The zoom used is level 11.
                    if (mLongitude > 0 && mLatitude > 0) {
                        Log.i("POZICIA TAHANA", (mLatitude + " ") + (mLongitude + ""));
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 11));
                    }

                } else {
                    // fall back to the last stored position
                    final String latitude = prefs.getString("mLatitude", null);
                    final String longitude = prefs.getString("mLongitude", null);
                    Log.i("Pozicia FIXNA", (latitude + " ") + (longitude + ""));

                    // Double.parseDouble throws NumberFormatException if a stored string is not a
                    // number.
                    if (latitude != null && longitude != null) {
                        Double latitude_double = Double.parseDouble(latitude);
                        Double longitude_double = Double.parseDouble(longitude);
                        LatLng myPosition = new LatLng(latitude_double, longitude_double);
                        Log.i("DOUBLE", String.valueOf(latitude_double));



                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 11));


                    }
                }
            }

            this.mMap.setOnMapLongClickListener(this);
            this.mMap.setOnMarkerClickListener(this);


            // Runs last, so markers are drawn now that mMap exists, including for events that
            // arrived before the map did.
            setMapFunction(mEventCategory);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a new view loads the events again, from the arguments or, when they hold
        // none, from the server.
        mEventsArray = null;

        if (marker != null) {
            marker.remove();
        }

        // The map belongs to the view, so the next view asks for its own in onViewCreated.
        if (mMap != null) {
            mMap.clear();
            mMap = null;
        }

        ((IGoActivity) getActivity()).unregisterFragUpdates(FragmentMap.this);
    }

    /**
     * Returns early with no events or no map. Otherwise it clears every marker on the map,
     * including a pending new-event marker, and adds one marker for each event whose category_id
     * equals Event.getCategoryId(eventCategory).
     */
    private void filterEvents(int eventCategory){
        if (mEventsArray == null || mEventsArray.length == 0)
            return;

        logMsg("createMarkers");

        if (mMap == null)
            return;

        mMap.clear();
        final int categoryId = Event.getCategoryId(eventCategory);
        final int length = mEventsArray.length;
        for (int t = 0; t < length; t++) {
            final Event event = mEventsArray[t];

            if (event.category_id != categoryId)
                continue;

            // A stored marker resource is used first. Zero means none, so the subcategory marker
            // is looked up, and if that is also zero, the futbal drawable is used.
            int resIdMarker = event.resIdMarker;
            if (resIdMarker == 0) {
                resIdMarker = Event.getSubcategoryMarker(eventCategory, event.subcategory_name);
            }

            // The title and snippet hold the event name and address, which onMarkerClick compares
            // to find the event again.
            mMap.addMarker(
                    new MarkerOptions()
                            .title(event.event_name)
                            .icon(BitmapDescriptorFactory.fromResource(
                                    resIdMarker != 0 ? resIdMarker : R.drawable.futbal))
                            .snippet(event.event_address)
                            .position(new LatLng(event.latitude, event.longitude)));
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker){
        if (mEventCategory != ADD_EVENT_MAP) {

            final String markerTitle = marker.getTitle();
            final String markerSnippet = marker.getSnippet();
            logMsg("onMarkerClick " + markerTitle + " " + markerSnippet);

            final boolean byTitle = markerTitle != null;
            final boolean byAddress = markerSnippet != null;

            final int length = mEventsArray == null ? 0 : mEventsArray.length;
            // the first event is used when no event matches the marker
            Event selectedEvent = length == 0 ? null : mEventsArray[0];
            // When the title and snippet are both null, the loop is skipped and the first event is
            // used.
            if (byAddress || byTitle)
                for (int i = 0; i < length; i++)
                    if ((!byTitle  || markerTitle  .equals(mEventsArray[i].event_name)) &&
                        (!byAddress|| markerSnippet.equals(mEventsArray[i].event_address))) {
                        selectedEvent = mEventsArray[i];
                        break;
            }

            // Null only when the array is null or empty.
            if (selectedEvent != null)
                ((IGoActivity) getActivity()).showSelectedEvent(selectedEvent, false, selectedEvent.category_id);
        }

        return true;
    }

    @Override
    public void showMapLocation(double latitude, double longitude) {
        if (mMap != null) {
            Log.i("SURADNICE", String.valueOf(latitude+longitude));
        }
    }

    @Override
    public void setMapFunction(int eventCategory) {
        mEventCategory = eventCategory;
        // onViewCreated reads the category back from the arguments when the view is made again.
        getArguments().putInt("eventsCategory", eventCategory);
        boolean addNewEvent = eventCategory == ADD_EVENT_MAP;

        mNotificationBar.setVisibility(addNewEvent ? View.VISIBLE : View.GONE);
        if (addNewEvent) {
            mBtnConfirm.setVisibility(View.GONE);
            if (mMap != null) {
                mMap.clear();
            }
        }
        else
            filterEvents(eventCategory);

    }

    @Override
    public void onClick(View v) {
        // The confirm button sends mLatitude and mLongitude, the point of the latest long press,
        // to the activity.
        switch (v.getId()) {
            case R.id.potvrdit:
                ((IGoActivity) getActivity()).addNewEvent(mLatitude, mLongitude);
                break;
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Only add-new-event mode places a new event.
        if (mEventCategory != ADD_EVENT_MAP)
            return;

        // Only one pending marker is kept: the previous one is removed before the new one is
        // added.
        if (marker !=null) {
            marker.remove();
        }

        marker = mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title("Adding a new event here")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.neznamy_event)));


        logMsg("Pozicia " + String.valueOf(latLng.latitude));
        mBtnConfirm.setVisibility(View.VISIBLE);
        // Stored so that both the confirm button and the dialog's positive button send this point.
        mLatitude = latLng.latitude;
        mLongitude = latLng.longitude;

        // Asks for confirmation right away. The positive button sends the point to the activity,
        // just as the confirm button does. The negative button only removes the marker.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title("Upozornenie")
                .titleGravity(GravityEnum.CENTER)
                .content(R.string.position)
                .positiveText("Áno")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        ((IGoActivity) getActivity()).addNewEvent(mLatitude, mLongitude);
                    }
                })
                .negativeText("Nie")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    marker.remove();
                    }
                })
                .show();


    }

    private void logMsg(String msg){
        UiHelper.logMsgWithClassName(this, msg);
    }

    /**
     * Uses the fixed tag FragmentMap and is called from the background task.
     */
    private static void logException(String msg, Throwable e){
        Log.e("FragmentMap", msg, e);
    }


    /**
     * Parses the reply's data array off the main thread with Event.NO_FILTER and returns the
     * result to onPostExecute on the main thread. A JSONException gives null, which is stored
     * anyway; filterEvents then returns without drawing, and the activity also receives null.
     */
    private class GetEvents extends AsyncTask<Object, Void, Event[]> {

        @Override
        protected Event[] doInBackground(Object... params) {
            Event[] events = null;

            try {
                final JSONArray jsonData = ((JSONObject) params[1]).getJSONArray("data");

                events = Event.parseEventyArray(jsonData, Event.NO_FILTER);

            } catch (JSONException e) {
                logException("Loaded Events parse fail", e);
            }

            return events;
        }

        @Override
        protected void onPostExecute(Event[] events) {
            super.onPostExecute(events);
            if (!isCancelled()) {
                // Stores the events and reapplies the current mode. Markers appear now if the map
                // is ready; otherwise onMapReady draws them later.
                mEventsArray = events;
                setMapFunction(mEventCategory);

                if (!isCancelled()) {
                    // getActivity() is null once the fragment is detached, so the activity is told
                    // only while the fragment is attached.
                    final IGoActivity activity = (IGoActivity) getActivity();
                    if (activity != null)
                        activity.updateEvents(events);
                }

            }
        }
    }






}
