/*
 * Holds one notification parsed from a JSON object: who sent it, who receives it, which event it
 * concerns, its type, and a timestamp in raw and epoch-millisecond forms. parseArray walks an
 * array and hands each element to parseFromJson. That method requires every key it reads and
 * converts the timestamp with UiHelper.getTimestampDate, using the current time when that returns
 * null.
 */
package torvenor.go.data;

import torvenor.go.helper.UiHelper;

import android.support.annotation.NonNull;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getNotificationsConstruct {

    /**
     * Key names that parseFromJson reads through these constants; the other keys it reads are
     * written as literals.
     */
    public static final String ACTIVITY = "activity";
    public static final String EVENT_SUBCATEGORY_ICON = "event_subcategory_icon";
    public static final String TIMESTAMP = "timestamp";
    public static final String EVENT_NAME = "event_name";
    public static final String FROM_USER_NAME = "from_user_name";
    public static final String NOTIFICATION_TYP = "notification_typ";


    public String event_id;
    public String activity;
    public String timestamp;
    /**
     * Epoch milliseconds. When the timestamp cannot be parsed, it holds the current time.
     */
    public long timeInMillis;
    public String event_name;
    public String from_user_name;
    public String notification_typ;
    public String event_subcategory_icon;
    public String author_id;
    public String for_user_id;
    public String user_id;
    public String from_user_id;
    public String participant_confirmed;


    public String subcategory_name;



    /**
     * Takes fourteen values, and the argument order differs from field order: user_id and
     * author_id come eighth and ninth, while for_user_id and from_user_id come last. The order of
     * arguments in parseFromJson therefore decides which JSON key lands in which field.
     */
    public getNotificationsConstruct(String timestamp, String activity, long timeInMillis, String event_name, String from_user_name, String notification_typ, String event_subcategory_icon, String user_id, String author_id, String event_id, String participant_confirmed, String subcategory_name, String for_user_id, String from_user_id) {
        this.activity = activity;
        this.timestamp = timestamp;
        this.timeInMillis = timeInMillis;
        this.event_name = event_name;
        this.from_user_name = from_user_name;
        this.notification_typ = notification_typ;
        this.event_subcategory_icon = event_subcategory_icon;
        this.author_id = author_id;
        this.user_id = user_id;
        this.event_id = event_id;
        this.participant_confirmed = participant_confirmed;
        this.subcategory_name = subcategory_name;
        this.for_user_id = for_user_id;
        this.from_user_id = from_user_id;


    }


    /**
     * Output positions match input indexes; a JSONException from any element aborts the whole
     * array.
     */
    public static getNotificationsConstruct[] parseArray(JSONArray jsonArray) throws JSONException {
        final int size = jsonArray.length();
        getNotificationsConstruct[] array = new getNotificationsConstruct[size];
        for (int i = 0; i < size; i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            array[i] = parseFromJson(jsonObj);
        }
        return array;
    }

    /**
     * All eleven distinct keys must be present, or getString throws JSONException. for_user_id
     * fills both user_id and for_user_id, and from_user_id fills both author_id and from_user_id.
     */
    @NonNull
    public static getNotificationsConstruct parseFromJson(JSONObject jsonObj) throws JSONException {
        String timestamp = jsonObj.getString(TIMESTAMP);
        // A null result here makes timeInMillis the current time instead of the notification's own
        // time.
        Date originTime = UiHelper.getTimestampDate(timestamp);
        getNotificationsConstruct construct = new getNotificationsConstruct(
                timestamp
                , jsonObj.getString(ACTIVITY),
                originTime == null ? System.currentTimeMillis() : originTime.getTime(),
                jsonObj.getString(EVENT_NAME),
                jsonObj.getString(FROM_USER_NAME),
                jsonObj.getString(NOTIFICATION_TYP),
                jsonObj.getString(EVENT_SUBCATEGORY_ICON),
                jsonObj.getString("for_user_id"),
                jsonObj.getString("from_user_id"),
                jsonObj.getString("event_id"),
                jsonObj.getString("participant_confirmed")
                ,jsonObj.getString("event_subcategory_name")
                ,jsonObj.getString("for_user_id")
                ,jsonObj.getString("from_user_id")
        );
        return construct;
    }
}
