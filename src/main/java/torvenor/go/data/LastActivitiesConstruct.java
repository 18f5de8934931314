/*
 * Holds one entry of an activity list parsed from JSON: activity text, raw timestamp, its
 * epoch-millisecond form, and subcategory icon and name. parseArray builds each element through
 * parseFromJson. That method converts the timestamp with UiHelper.getTimestampDate and uses the
 * current time when that returns null.
 */
package torvenor.go.data;

import torvenor.go.helper.UiHelper;

import android.support.annotation.NonNull;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastActivitiesConstruct {

    /**
     * JSON key names; parseFromJson reads TIMESTAMP and ACTIVITY through these constants and
     * writes the icon key as a literal.
     */
    public  static final String ACTIVITY = "activity";
    public  static final String EVENT_SUBCATEGORY_ICON = "event_subcategory_icon";
    public static  final String TIMESTAMP = "timestamp";
    public String activity;
    public String timestamp;
    /**
     * Epoch milliseconds from Date.getTime or System.currentTimeMillis.
     */
    public long timeInMillis;
    public String subcategory_name;
    public String event_subcategory_icon;






    /**
     * Argument order differs from field order: timestamp comes first, then activity.
     */
    public LastActivitiesConstruct(String timestamp ,String activity, long timeInMillis, String event_subcategory_icon ,String subcategory_name   ){
        this.activity=activity;
        this.timestamp=timestamp;
        this.timeInMillis=timeInMillis;
        this.event_subcategory_icon=event_subcategory_icon;
        this.subcategory_name=subcategory_name;


    }
    /**
     * Output positions match input indexes; a JSONException from any element aborts the whole
     * array.
     */
    public static LastActivitiesConstruct[] parseArray(JSONArray jsonArray) throws JSONException {
        final int size = jsonArray.length();
        LastActivitiesConstruct[] array = new LastActivitiesConstruct[size];
        for(int i = 0; i < size; i++){
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            array[i] = parseFromJson(jsonObj);
        }
        return array;
    }

    /**
     * All four keys must be present: timestamp, activity, event_subcategory_icon and
     * event_subcategory_name. Example: when getTimestampDate returns null for a timestamp, the
     * entry is still built, with timeInMillis set to the moment of parsing.
     */
    @NonNull
    public static LastActivitiesConstruct parseFromJson(JSONObject jsonObj) throws JSONException {
        String timestamp = jsonObj.getString(TIMESTAMP);
        Date originTime = UiHelper.getTimestampDate(timestamp);
        LastActivitiesConstruct construct= new LastActivitiesConstruct(
                timestamp
                ,jsonObj.getString(ACTIVITY),
                originTime == null? System.currentTimeMillis() : originTime.getTime(),
                jsonObj.getString("event_subcategory_icon"),
                jsonObj.getString("event_subcategory_name")




        );
        return construct;
    }

}
