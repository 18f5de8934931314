/*
 * Builds the screen for creating an event: it collects a name, capacity, price, note, category,
 * subcategory, date, time and a confirmation flag, checks them, and posts them through GoApi.
 * newInstance puts the map location and a category index into the arguments, and onViewCreated
 * reads them, binds the views and starts the first subcategory fetch. Every tap goes through
 * onClick. A category tap fetches a new subcategory response into jsonMain, and a tap on the
 * subcategory field turns that response into parallel name and id lists and shows a picker. The
 * submit tap reads the fields, validates them and posts a parameter map.
 */
package torvenor.go;

import torvenor.go.api.GoApi;
import torvenor.go.api.QueryJsonListener;
import torvenor.go.data.Event;
import torvenor.go.data.Subcategory;
import torvenor.go.helper.UiHelper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself listens for clicks on every tappable view it binds, so onClick tells the
 * views apart by their id.
 */
public class FragmentAddEvent extends Fragment implements View.OnClickListener {
    /**
     * Indexes into EDIT_FIELDS and mEditFields, so their order must match the order of the ids in
     * EDIT_FIELDS.
     */
    private static final int EDIT_NAME = 0,
            EDIT_CAPACITY = 1,
            EDIT_PRICE = 2,
            EDIT_NOTE = 3;
    /**
     * Views that onViewCreated only sets to the bold typeface.
     */
    private static final int[] EDIT_LABELS = {
            R.id.name,
            R.id.category,
            R.id.sub,
            R.id.date,
            R.id.capacity,
            R.id.add_icon,
            R.id.time_text,
            R.id.note
    };

    /**
     * Radio position i is the category index i: the highlight loops compare the index with i, and
     * index i fetches the subcategories at path i + 1.
     */
    private static final int[] CATEGORY_RADIO_BUTTONS = {
            R.id.radioBtnSport,
            R.id.radioBtnKultura,
            R.id.radioBtnParty,
            R.id.radioBtnSocial
    };

    private static final int[] CONFIRM_RADIO_BUTTONS = {
            R.id.confirmbutton
    };


    private static final int[] EDIT_FIELDS = {
            R.id.edit_name,
            R.id.edit_capacity,
            R.id.edit_price,
            R.id.edit_note
    };
    /**
     * Parallel lists: the name at position n belongs to the id at position n, because both are
     * filled from the same JSON item and the picker reads both with one index.
     */
    ArrayList<String> subcategory_name_list = new ArrayList<String>();
    ArrayList<String> subcategory_id_list = new ArrayList<String>();
    private Dialog dialog;
    final ArrayList<Subcategory> subcategoryList = new ArrayList<>();
    private static final String TAG_SUCCESS = "success";
    private final EditText[] mEditFields = new EditText[EDIT_FIELDS.length];
    private FrameLayout progressBarView;
    /**
     * subcategory_id_final stays 0 until a picker selection sets it, and submission is refused
     * while it is 0.
     */
    private int category_id, subcategory_id_final, confirmboolean;
    /**
     * confirmTOP only ever holds "1" or "0" here, so the parse at submit cannot fail.
     */
    private String confirmTOP, sub_name;
    private SharedPreferences prefs;
    private TextView confirmButton,date_urcenie,time_urcenie, mTextTitle, mEditTimestamp, mUnlimitedCapacity, mEditSubcategory, mSubcategoryErrorText;
    private final TextView[] mCategoryRadioBtns = new TextView[CATEGORY_RADIO_BUTTONS.length];
    private Calendar myCalendar;
    private Event mNewEvent;
    private int pocitadlo;
    /**
     * Holds the latest subcategory response and is replaced on each category fetch; it stays null
     * until the first response arrives.
     */
    private JSONObject jsonMain;
    private String user_id;
    private MaterialDialog mDialog;
    private SubcategoryAdapter mListAdapter;


    /**
     * The argument keys must match the ones onViewCreated reads. category_id is a zero-based radio
     * index, not a server id.
     */
    public static FragmentAddEvent newInstance(double latitude, double longitude, int category_id) {
        final FragmentAddEvent fragmentAddEvent = new FragmentAddEvent();

        final Bundle args = new Bundle();
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putInt("category_int", category_id);
        fragmentAddEvent.setArguments(args);

        return fragmentAddEvent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_event, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logMsg("onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        progressBarView = (FrameLayout) view.findViewById(R.id.progressbar_view);
        // The same user id string gives the Event owner here and the posted user_id, parsed as an
        // int, at submit.
        prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", null);

        mNewEvent = new Event(user_id);


        for (int i = 0; i < EDIT_FIELDS.length; i++) {
            mEditFields[i] = (EditText) view.findViewById(EDIT_FIELDS[i]);
        }
        // Confirmation starts as required: the posted flag is 1 until the confirm button is tapped
        // once.
        confirmTOP = "1";
        confirmboolean = 1;

        mSubcategoryErrorText = (TextView) view.findViewById(R.id.subcategoryErrorText);
        mEditSubcategory = (TextView) view.findViewById(R.id.subcategory);
        mEditSubcategory.setOnClickListener(this);

        confirmButton = (TextView) view.findViewById(R.id.confirmbutton);
        confirmButton.setOnClickListener(this);

        time_urcenie = (TextView)view.findViewById(R.id.time_urcenie);
        date_urcenie = (TextView)view.findViewById(R.id.date_urcenie);

        TextView save = (TextView) view.findViewById(R.id.button_add);
        save.setTypeface(UiHelper.getLightHelvetica(getContext()));
        save.setOnClickListener(this);

        mUnlimitedCapacity = (TextView) view.findViewById(R.id.unlimitedCapacity);
        mUnlimitedCapacity.setOnClickListener(this);

        // Without arguments, category_id keeps its int default of 0, so the first radio is
        // highlighted and subcategory path 1 is fetched.
        final Bundle args = getArguments();
        if (args != null) {
            mNewEvent.latitude = args.getDouble("latitude");
            mNewEvent.longitude = args.getDouble("longitude");
            category_id = args.getInt("category_int");
            logMsg("lat:" + String.valueOf(mNewEvent.latitude));
            logMsg("lot:" + String.valueOf(mNewEvent.longitude));
            Log.i("CATEGORY_ID", String.valueOf(category_id) );
        }
        logMsg("user_id" + user_id);
        Typeface bold = UiHelper.getBoldHelvetica(getActivity());

        mTextTitle = (TextView) view.findViewById(R.id.nadpis);
        mTextTitle.setTypeface(bold);
        pocitadlo = 0;

        for (int i = 0; i < EDIT_LABELS.length; i++) {
            final TextView v = (TextView) view.findViewById(EDIT_LABELS[i]);
            v.setTypeface(bold);
        }

        myCalendar = Calendar.getInstance();

        // The same view as date_urcenie, so the date written by updateLabel is the text read at
        // submit.
        mEditTimestamp = (TextView) view.findViewById(R.id.date_urcenie);
        mEditTimestamp.setOnClickListener(this);

        time_urcenie = (TextView)view.findViewById(R.id.time_urcenie);
        time_urcenie.setOnClickListener(this);

        for (int i = 0; i < CATEGORY_RADIO_BUTTONS.length; i++) {
            mCategoryRadioBtns[i] = (TextView) view.findViewById(CATEGORY_RADIO_BUTTONS[i]);
            mCategoryRadioBtns[i].setOnClickListener(this);
        }

        // Sets up the same state that setDrawables sets for a category tap, using the category
        // index passed in the arguments.
        mEditSubcategory.setText("");
        mNewEvent.subcategory_name = "";
        mNewEvent.category_id = Event.getCategoryId(category_id);
        logMsg("PART " + mNewEvent.category_id);
        for (int i = 0; i < CATEGORY_RADIO_BUTTONS.length; i++) {
            mCategoryRadioBtns[i].setCompoundDrawablesWithIntrinsicBounds(
                    category_id == i ? R.drawable.click : R.drawable.noclick, 0, 0, 0);
        }
        // The path is the index plus one. For example, index 2 fetches subcategories/3. The
        // response closes any open picker, empties both lists and stores jsonMain, and the lists
        // are refilled only when the subcategory field is tapped.
        GoApi.getApi(getActivity()).query(("http://go-api.example/subcategories/").concat(Integer.toString(category_id+1)), new QueryJsonListener() {
            @Override
            public void onJsonQuery(final JSONObject jsonObject) {
                if (mDialog != null) mDialog.dismiss();
                subcategory_name_list.clear();
                subcategory_id_list.clear();

                jsonMain = jsonObject;
               }
        });

    }

    /**
     * Closes the picker before the views go away, so a dialog does not stay on screen without its
     * fragment.
     */
    @Override
    public void onDestroyView() {
        if (mDialog != null){
            mDialog.dismiss();
        }
        subcategoryList.clear();
        super.onDestroyView();
    }

    /**
     * Formats myCalendar through UiHelper into the date field. Submit reads this text back, with
     * each slash turned into a dash.
     */
    private void updateLabel() {

        mEditTimestamp.setText(UiHelper.getSimpleDate(myCalendar.getTime()));
    }

    @Override
    public void onClick(final View view) {

        switch (view.getId()){
            case R.id.radioBtnSport:
                // Each category tap fetches that category's subcategories. The new response
                // replaces jsonMain and closes a picker built from the old lists, and the next
                // subcategory tap rebuilds the lists from it.
                GoApi.getApi(getActivity()).query(("http://go-api.example/subcategories/").concat(Integer.toString(1)), new QueryJsonListener() {
                    @Override
                    public void onJsonQuery(final JSONObject jsonObject) {
                        if (mDialog != null) mDialog.dismiss();
                        subcategory_name_list.clear();
                        subcategory_id_list.clear();
                        jsonMain = jsonObject;
                    }
                });
                // setDrawables resets subcategory_id_final to 0, so a subcategory picked under the
                // old category cannot be posted with the new one.
                setDrawables(Event.CATEGORY_SPORT);
                break;
            case R.id.radioBtnKultura:
                GoApi.getApi(getActivity()).query(("http://go-api.example/subcategories/").concat(Integer.toString(2)), new QueryJsonListener() {
                    @Override
                    public void onJsonQuery(final JSONObject jsonObject) {
                        if (mDialog != null) mDialog.dismiss();
                        subcategory_name_list.clear();
                        subcategory_id_list.clear();
                        jsonMain = jsonObject;
                    }
                 });
                setDrawables(Event.CATEGORY_CULTURE);
                break;
            case R.id.radioBtnParty:
                GoApi.getApi(getActivity()).query(("http://go-api.example/subcategories/").concat(Integer.toString(3)),new QueryJsonListener() {
                    @Override
                    public void onJsonQuery(final JSONObject jsonObject) {
                        if (mDialog != null) mDialog.dismiss();
                        subcategory_name_list.clear();
                        subcategory_id_list.clear();
                        jsonMain = jsonObject;
                    }
                });
                setDrawables(Event.CATEGORY_PARTY);
                break;
            case R.id.radioBtnSocial:
                GoApi.getApi(getActivity()).query(("http://go-api.example/subcategories/").concat(Integer.toString(4)),new QueryJsonListener() {
                    @Override
                    public void onJsonQuery(final JSONObject jsonObject) {
                        if (mDialog != null) mDialog.dismiss();
                        subcategory_name_list.clear();
                        subcategory_id_list.clear();
                        jsonMain = jsonObject;
                    }
                });
                setDrawables(Event.CATEGORY_SOCIAL);
                break;
            // Closes the dialog kept in the dialog field and shows the subcategory name stored on
            // mNewEvent.
            case R.id.ok:
                logMsg("category selected " + mNewEvent.subcategory_name);
                subcategoryList.clear();
                dialog.dismiss();
                mEditSubcategory.setText(mNewEvent.subcategory_name);
                break;
            case R.id.button_add:


                // The user id from preferences goes into the user_id parameter as this int.
                final int user = Integer.parseInt(user_id);
                // This parsed id only feeds the log line below. The posted subcategory is
                // subcategory_id_final from the picker, and a blank or non-numeric id leaves this
                // value at 0.
                final String sub_id = mNewEvent.subcategory_id;
                int subcategory_id=0;
                try {
                     subcategory_id = Integer.parseInt(sub_id);
                }
                catch (NumberFormatException e){

                }
                final String urcenie = date_urcenie.getText().toString();
                final String time = time_urcenie.getText().toString();
                // Joins the date and time texts and adds seconds. For example, a time field
                // showing 9:5 gives "<date> 9:5:20".
                String cele = (urcenie == null ? "" : urcenie) + " " + (time == null ? "" : time + ":20");
                String editName = mEditFields[EDIT_NAME].getText().toString();
                String editNote = mEditFields[EDIT_NOTE].getText().toString();
                // A blank or non-numeric price stays at -1 here and is turned into 0 below.
                int editPrice = -1;
                try {

                    editPrice = Integer.parseInt(mEditFields[EDIT_PRICE].getText().toString());
                } catch (NumberFormatException ignored) {
                }
                // -1 marks a blank or non-numeric capacity and blocks submission unless the
                // unlimited toggle set mNewEvent.capacity to -1, which is then posted; 0 is accepted.
                int editCapacity = -1;
                try {
                    editCapacity = Integer.parseInt(mEditFields[EDIT_CAPACITY].getText().toString());
                } catch (NumberFormatException ignored) {
                }
                logMsg("INFO" +editName);
                logMsg("subcat.id" + String.valueOf(subcategory_id));
                logMsg("TIMESTAMP" + cele);


                boolean missing = false;

                if (TextUtils.isEmpty(editName)) {
                    missing = true;
                    mEditFields[FragmentAddEvent.EDIT_NAME].setError(getString(R.string.missingName));
                }

                // A typed negative number such as "-3" also parses below 0 and raises the same
                // error.
                if (editCapacity < 0 && mNewEvent.capacity != -1) {
                    missing = true;
                    mEditFields[FragmentAddEvent.EDIT_CAPACITY].setError(getString(R.string.missingCapacity));
                }

                // Prices are never refused. For example, -1 from a blank field or a typed "-4" is
                // posted as 0.
                if (editPrice < 0) {
                    editPrice = 0;
                }
                // A non-positive category id counts as no category chosen, and a subcategory id of
                // 0 as no subcategory picked in it.
                if (mNewEvent.category_id <= 0 || subcategory_id_final == 0){
                    missing = true;
                    mSubcategoryErrorText.setVisibility(View.VISIBLE);

                }

                // Every check above runs before this branch, so all missing fields show their
                // errors at once instead of one per tap.
                if (!missing){
                    progressBarView.setVisibility(View.VISIBLE);

                    // Every slash in the joined date and time becomes a dash before posting.
                    final String cely_datum = cele.replace("/","-");
                    final int confirm = Integer.parseInt(confirmTOP);
                    Log.i("confirm", String.valueOf(confirm));
                // ADD! NEW EVENT
                    Map<String, String> params = new HashMap<String, String>(10);
                    params.put("event_name", editName);
                    // When unlimited is on, -1 is posted whatever the capacity field says.
                    params.put("event_capacity", String.valueOf(mNewEvent.capacity == -1 ? -1 : editCapacity));
                    params.put("event_timestamp", cely_datum);
                    params.put("event_latitude", String.valueOf(mNewEvent.latitude));
                    params.put("event_longitude", String.valueOf(mNewEvent.longitude));
                    params.put("event_price",String.valueOf(editPrice));
                    params.put("event_note", String.valueOf(editNote));
                    params.put("user_id", String.valueOf(user));
                    params.put("category_id", String.valueOf(mNewEvent.category_id));
                    params.put("subcategory_id", String.valueOf(subcategory_id_final));
                    params.put("confirmation_required",String.valueOf(confirm));

                    // The Runnable given to the request hides the progress bar that was shown
                    // above.
                    GoApi.getApi(getActivity()).jsonPostRequest(getActivity(), GoApi.ADD_EVENT, params, null, new Runnable() {
                        @Override
                        public void run() {
                            progressBarView.setVisibility(View.GONE);
                        }
                    });
                }


                break;
            case R.id.subcategory:

                // With no category chosen the tap does nothing, and the error text keeps its
                // current visibility.
                if (mNewEvent.category_id > 0) {
                    mSubcategoryErrorText.setVisibility(View.GONE);
                    // If no subcategory response has arrived yet, jsonMain is null and no picker
                    // opens.
                    if (jsonMain !=null) {
                    // Rebuild the lists so reopening the dialog does not duplicate items
                    subcategory_name_list.clear();
                    subcategory_id_list.clear();
                    try {
                        // Expects a "data" array of objects, each with subcategory_name and an int
                        // subcategory_id, and stores the id as a string.
                        JSONArray posts = jsonMain.getJSONArray("data");

                        for (int i = 0; i < posts.length(); i++) {
                            JSONObject c = posts.getJSONObject(i);

                            subcategory_name_list.add(c.getString("subcategory_name"));
                            subcategory_id_list.add(String.valueOf(c.getInt("subcategory_id")));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                        // mDialog is kept so that a later category response or onDestroyView can
                        // close this picker.
                        mDialog = new MaterialDialog.Builder(getActivity())
                                .title(R.string.subcategory_dialog)
                                .titleGravity(GravityEnum.CENTER)
                                .items(subcategory_name_list)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {


                                        // which is the tapped position, used for both lists. The
                                        // id is parsed back to an int, and a nonzero value meets
                                        // the subcategory check at submit.
                                        sub_name = subcategory_name_list.get(which);
                                        String sub_id = subcategory_id_list.get(which);
                                        subcategory_id_final = Integer.parseInt(sub_id);


                                        Log.i("SUB_NAME", sub_name);
                                        Log.i("SUB_ID", sub_id);
                                        mEditSubcategory.setText(sub_name);

                                    }
                                })
                                .show();
                        }
                }
                break;


            case R.id.date_urcenie :
                // DatePicker

                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // DatePicker months are zero-based, like Calendar.MONTH, so they are
                        // copied without adjustment.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateLabel();
                    }

                };

                // The picker opens on the last chosen date, or on today before any date has been
                // chosen.
                new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();



                break;

            case R.id.time_urcenie:
                // The time picker always opens at the current time, not at an earlier choice, and
                // uses the 24-hour format because of the true flag.
                final Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker ;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                                ((TextView) view).setText( selectedHour + ":" + selectedMinute);
                            }
                        },hour, minute, true);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();


                break;




            case R.id.unlimitedCapacity:
                // Flips only between 0 and -1. Any other capacity is left as it is, and the icon
                // shows selected for every value except 0.
                if (mNewEvent.capacity == 0){
                    mNewEvent.capacity  = -1;

                } else if (mNewEvent.capacity == -1){
                    mNewEvent.capacity  = 0;

                }
                mUnlimitedCapacity.setCompoundDrawablesWithIntrinsicBounds(mNewEvent.capacity == 0? R.drawable.noclick : R.drawable.click, 0, 0, 0);


                break;
            case R.id.confirmbutton:
                logMsg("CLICK");
                // pocitadlo and confirmTOP move together: starting at 0 and "1", one tap gives 1
                // and "0", and the next tap gives 0 and "1" again.
                if (pocitadlo == 0) {
                     setDrawablesConfirm(0);
                     pocitadlo = 1;
                     confirmTOP = "0";
                     Log.i("CONFIRM_TOP", confirmTOP);
                } else if (pocitadlo == 1) {
                     setDrawablesConfirm(1);
                     pocitadlo = 0;
                     confirmTOP = "1";
                     Log.i("CONFIRM_TOP", confirmTOP);
                }
                break;

        }


    }


    /**
     * Changing category clears the shown subcategory, its name and its id, and highlights only the
     * radio at this index.
     */
    private void setDrawables(int category) {
        mEditSubcategory.setText("");
        mNewEvent.subcategory_name = "";
        subcategory_id_final = 0;
        mNewEvent.category_id = Event.getCategoryId(category);
        logMsg("PART " + mNewEvent.category_id);
        for (int i = 0; i < CATEGORY_RADIO_BUTTONS.length; i++) {
            mCategoryRadioBtns[i].setCompoundDrawablesWithIntrinsicBounds(
                    category == i ? R.drawable.click : R.drawable.noclick, 0, 0, 0);
        }
    }

    @Override
    public void onDestroy() {
        logMsg("onDestroy");
        super.onDestroy();

    }

    /**
     * Parses a subcategory response into the fragment's shared lists in the background and then
     * shows a picker on the UI thread.
     */
    private class SubcategoryLoader extends AsyncTask<JSONObject, Void, Void> {

        /**
         * This sub_name hides the fragment field of the same name, so selections made here set
         * only the task's copy, while the field text is set directly.
         */
        private String sub_name;
        private int dlzka_array;
        private MaterialDialog materialDialog;

        @Override
        protected Void doInBackground(final JSONObject... args) {

            // Uses only the first argument. Items are appended to the shared lists without
            // clearing them first.
            final JSONObject json = args[0];
            try {
                JSONArray posts = json.getJSONArray("data");

                for (int i = 0; i < posts.length(); i++) {
                    // After the loop this holds the array length, and it stays 0 when the array is
                    // empty.
                    dlzka_array = posts.length();
                    JSONObject c = posts.getJSONObject(i);

                    subcategory_name_list.add(c.getString("subcategory_name"));
                    subcategory_id_list.add(String.valueOf(c.getInt("subcategory_id")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(final Void aVoid) {


            super.onPostExecute(aVoid);


            // A new task has no dialog yet, so this branch builds a single-choice picker with
            // nothing preselected, which the -1 below means.
            if (materialDialog == null) {
                materialDialog = new MaterialDialog.Builder(getActivity())
                        .title("SUBCATEGORY")
                        .titleGravity(GravityEnum.CENTER)
                        .items(subcategory_name_list)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                sub_name = subcategory_name_list.get(which);
                                String sub_id = subcategory_id_list.get(which);
                                subcategory_id_final = Integer.parseInt(sub_id);


                                Log.i("SUB_NAME", sub_name);
                                Log.i("SUB_ID", sub_id);
                                mEditSubcategory.setText(sub_name);

                                return true;
                            }
                        })
                        .positiveText("Zvoliť")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                // A null sub_name means no item was chosen in this task's picker,
                                // so a toast is shown.
                                if (sub_name == null) {
                                    Toast.makeText(getActivity(), "Musíš niečo zvoliť", Toast.LENGTH_SHORT).show();

                                }

                            }
                        })
                        .show();
            } else {

                // Closes the earlier picker before building its replacement, which uses a plain
                // list callback.
                materialDialog.dismiss();
                materialDialog = new MaterialDialog.Builder(getActivity())
                        .title("SUBCATEGORY")
                        .titleGravity(GravityEnum.CENTER)
                        .items(subcategory_name_list)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                sub_name = subcategory_name_list.get(which);
                                String sub_id = subcategory_id_list.get(which);
                                subcategory_id_final = Integer.parseInt(sub_id);

                                Log.i("SUB_NAME", sub_name);
                                Log.i("SUB_ID", sub_id);
                                mEditSubcategory.setText(sub_name);

                            }
                        })
                        .positiveText("Zvoliť")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                if (sub_name == null) {
                                    Toast.makeText(getActivity(), "Musíš niečo zvoliť", Toast.LENGTH_SHORT).show();

                                }

                            }
                        })
                        .show();
            }

        }

    }
    /**
     * Sets confirmTOP and the icon together from 1 or 0. Any other value still sets confirmboolean
     * and the unselected icon, but leaves confirmTOP as it was.
     */
    private void setDrawablesConfirm(int confirmtrue) {


        if (confirmtrue == 1) {
            confirmTOP = "1";
        } else if (confirmtrue == 0) {
            confirmTOP = "0";
        }
        confirmboolean = confirmtrue;

        confirmButton.setCompoundDrawablesWithIntrinsicBounds(confirmtrue == 1 ? R.drawable.click : R.drawable.noclick, 0, 0, 0);


    }
    /**
     * Hands this fragment to UiHelper along with the message, so the log entry carries its class
     * name.
     */
    private void logMsg(final String msg) {
        UiHelper.logMsgWithClassName(this, msg);
    }


}
