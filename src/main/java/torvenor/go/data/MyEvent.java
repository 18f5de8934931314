/*
 * Holds the name, timestamp, address and subcategory name of one event from a JSON list.
 * parseEventyArray fills an array one element at a time through parseEventFromJson.
 */
package torvenor.go.data;

import torvenor.go.helper.UiHelper;

import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEvent {

    public  static final String ACTIVITY = "activity";
    public  static final String EVENT_SUBCATEGORY_ICON = "event_subcategory_icon";
    public String event_name;
    public String event_timestamp;
    public  String event_address;
    public  String event_subcategory_name;
    /**
     * Key read first by parseEventFromJson; it must be present even though its value is not stored
     * in any field.
     */
    public static  final String TIMESTAMP = "timestamp";





    public MyEvent(String event_name, String event_timestamp, String event_address, String event_subcategory_name ){
        this.event_name=event_name;
        this.event_timestamp=event_timestamp;
       this.event_address= event_address;
        this.event_subcategory_name=event_subcategory_name;


    }
    /**
     * Output positions match input indexes; a JSONException from any element aborts the whole
     * array.
     */
    public static MyEvent[] parseEventyArray(JSONArray jsonArray) throws JSONException {
        final int size = jsonArray.length();
        MyEvent[] array = new MyEvent[size];
        for(int i = 0; i < size; i++){
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            array[i] = parseEventFromJson(jsonObj);
        }
        return array;
    }

    /**
     * Reads event_name, event_timestamp, event_address and subcategory_name; the last key has no
     * event_ prefix, unlike the other parsers. Any missing key throws JSONException.
     */
    @NonNull
    public static MyEvent parseEventFromJson(JSONObject jsonObj) throws JSONException {
        String timestamp = jsonObj.getString(TIMESTAMP);
        UiHelper.getTimestampDate(timestamp);
        MyEvent construct= new MyEvent(
                jsonObj.getString("event_name")
                ,jsonObj.getString("event_timestamp"),
                jsonObj.getString("event_address"),
                jsonObj.getString("subcategory_name"))    ;
        return construct;
    }
}
