/*
 * Models one event received as JSON and carries it between Android components as a Parcelable.
 * parseEventyArray walks a JSON array and passes each kept object to parseEventFromJson. That
 * method reads the event_* keys, builds the Event through the long constructor, and then sets the
 * remaining fields, including two drawable resource ids. Those ids come from parallel tables: the
 * index of a subcategory name in its category's list selects the entry at the same index in the
 * marker or circle table. Categories use two numberings, 0-based CATEGORY_* constants and ids one
 * higher, converted by getCategoryFromId and getCategoryId. writeToParcel and the Parcel
 * constructor must keep one field order.
 */
package torvenor.go.data;

import torvenor.go.R;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable {

    /**
     * Upper bound of the filtering range in parseEventyArray: only filters from 0 to 98 turn
     * filtering on, so 99 or any negative value keeps every entry.
     */
    public static final int NO_FILTER = 99;

    public String id;
    public String name;
    public String address;
    public String timestamp;
    public double latitude;
    public double longitude;
    /**
     * Category id in the numbering that getCategoryFromId shifts down by one; parseEventFromJson
     * leaves it 0 when no id can be read.
     */
    public int category_id;
    public String category_name;
    public String subcategory_name;
    public String subcategory_id;
    public int capacity;
    public String event_name;
    public String price;
    public String author_name;
    public String user_id;
    public String event_address;
    public String note;
    public String distance;
    public String category_icon;
    /**
     * Marker drawable id from getSubcategoryMarkerFromId, or 0 when the category or subcategory
     * name matches no table entry.
     */
    public int resIdMarker;
    /**
     * Circle drawable id from getSubcategoryCircleFromId, 0 under the same conditions as
     * resIdMarker.
     */
    public int resIdCircle;


    /**
     * Each constant is also the index of its name in CATEGORIES, which parseEventyArray and the
     * log line in parseEventFromJson rely on.
     */
    public  static final int CATEGORY_SPORT = 0;
    public static final int CATEGORY_CULTURE = 1;
    public static final int CATEGORY_PARTY = 2;
    public static final int CATEGORY_SOCIAL = 3;



    /**
     * Compared with event_category_name while filtering; the order must follow the CATEGORY_*
     * values.
     */
    private static final String[] CATEGORIES = new String[]{
            "Sport",
            "Kultura",
            "Party",
            "Social"
    };

    /**
     * Position i in this list selects entry i in SPORT_MARKER_RES_IDS and SPORT_CIRCLE_RES_IDS, so
     * adding or moving a name means editing both arrays at the same position. Matching uses
     * String.equals and stops at the first hit, so "Surf" resolves to index 14 each time.
     */
    private static final String[] SUBCATEGORIES_SPORT = new String[]{
            "Futbal",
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
            "Bedminton",
            "Kočíkovanie",
            "Surf",
            "Cross-country",
            "Basketbal",
    };

    /**
     * Parallel by position to CULTURE_MARKER_RES_IDS and CULTURE_CIRCLE_RES_IDS; five names, with
     * five entries in each table.
     */
    private static final String[] SUBCATEGORIES_CULTURE = new String[]{
            "Koncert",
            "Kino",
            "Maškaráda",
            "Divadlo",
            "Note",
    };

    /**
     * A name's position here is the index used in SOCIAL_MARKER_RES_IDS and SOCIAL_CIRCLE_RES_IDS.
     */
    private static final String[] SUBCATEGORIES_SOCIAL = new String[]{
            "Protest",
            "Pochod",
            "Stretnutie sa s fanúšikmi",
    };

    /**
     * A single name, so the lookups only ever read index 0 of the party tables.
     */
    private static final String[] SUBCATEGORIES_PARTY = new String[]{
            "Party",
    };



    /**
     * Marker drawables in the order of SUBCATEGORIES_SPORT; both hold 24 entries, so a match index
     * is always in range here.
     */
    private static final int[] SPORT_MARKER_RES_IDS = new int[]{
            R.drawable.futbal,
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
            R.drawable.shuttlecock,
            R.drawable.stroller,
            R.drawable.surfing,
            R.drawable.cross_country,
            R.drawable.basketball_marker
    };

    /**
     * Marker drawables in the order of SUBCATEGORIES_CULTURE.
     */
    private static final int[] CULTURE_MARKER_RES_IDS = new int[]{
            R.drawable.concert,
            R.drawable.kino,
            R.drawable.masquerade,
            R.drawable.theater,
            R.drawable.note
    };

    private static final int[] PARTY_MARKER_RES_IDS = new int[]{
            R.drawable.party1,

    };

    private static final int[] SOCIAL_MARKER_RES_IDS = new int[]{
            R.drawable.protest,
            R.drawable.pochod,
            R.drawable.marker_fanusikovia,
            R.drawable.srdce_marker,
            R.drawable.question_icon

    };

    /**
     * Circle drawables in the order of SUBCATEGORIES_SPORT, also 24 entries.
     */
    private static final int[] SPORT_CIRCLE_RES_IDS = new int[]{
            R.drawable.football_kruh,
            R.drawable.hockey_kruh,
            R.drawable.americanfootball_kruh,
            R.drawable.tennis_kruh,
            R.drawable.volleyball_kruh,
            R.drawable.baseball_kruh,
            R.drawable.bike_kruh,
            R.drawable.biliard_kruh,
            R.drawable.bowling_kruh,
            R.drawable.boxing_kruh,
            R.drawable.paintball_kruh,
            R.drawable.korcule_kruh,
            R.drawable.skateboarding_kruh,
            R.drawable.snoawbording_kruh,
            R.drawable.surf_kruh,
            R.drawable.skiing_kruh,
            R.drawable.swim_kruh,
            R.drawable.shoe_kruh,
            R.drawable.paintball_kruh,
            R.drawable.base_kruh,
            R.drawable.kocikovanie_kruh,
            R.drawable.surf_kruh,
            R.drawable.cross_country_kruh,
            R.drawable.basketball_kruh
    };

    /**
     * Circle drawables in the order of SUBCATEGORIES_CULTURE.
     */
    private static final int[] CULTURE_CIRCLE_RES_IDS = new int[]{
            R.drawable.concert_kruh,
            R.drawable.kino_kruh,
            R.drawable.masquerade_kruh,
            R.drawable.theater_kruh,
            R.drawable.music_kruh
    };

    private static final int[] PARTY_CIRCLE_RES_IDS = new int[]{
          R.drawable.pitie_kruh

    };

    private static final int[] SOCIAL_CIRCLE_RES_IDS = new int[]{
            R.drawable.protest_kruh,
            R.drawable.pochod_kruh
    };

    /**
     * Sets only user_id; every other field keeps its Java default of null or 0.
     */
    public Event(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Assigns fourteen fields. latitude and longitude arrive boxed and are unboxed on assignment,
     * so a null Double throws NullPointerException. category_name, subcategory_id, user_id,
     * distance, category_icon and both drawable ids are not set here; parseEventFromJson assigns
     * them after construction.
     */
    public Event(String id, String name, String address, String timestamp, Double latitude, Double longitude, String subcategory_name, int capacity, String event_name,String price, String author_name, String event_address, String note, int category   ){
        this.id=id;
        this.name=name;
        this.address=address;
        this.timestamp=timestamp;
        this.latitude=latitude;
        this.longitude=longitude;
        this.subcategory_name=subcategory_name;
        this.category_id=category;
        this.capacity=capacity;
        this.event_name=event_name;
        this.price=price;
        this.author_name=author_name;
        this.event_address=event_address;
        this.note=note;

    }

    /**
     * Returns an array as long as the input, so each slot lines up with its JSON index. Example:
     * three objects with filter CATEGORY_SPORT, where only the second has event_category_name
     * "Sport", give [null, event, null]. A JSONException from any element, including a missing
     * event_category_name while filtering, propagates and no array is returned.
     */
    public static Event[] parseEventyArray(JSONArray jsonArray, int categoryFilter) throws JSONException {
        final int size = jsonArray.length();
        Event[] array = new Event[size];
        boolean doFilter;
        if(categoryFilter >= CATEGORY_SPORT && categoryFilter < NO_FILTER){
            doFilter = true;
        } else{
            doFilter = false;
        }
        for(int i = 0; i < size; i++){
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            // filtered-out entries stay null in the returned array
            if(!doFilter || CATEGORIES[categoryFilter].equals(jsonObj.getString("event_category_name")))
                array[i] = parseEventFromJson(jsonObj, categoryFilter);
        }
        return array;
    }

    /**
     * Reads one JSON event object. Every key read outside a try must be present and of the right
     * type, or JSONException is thrown; only the subcategory name and the category id may be
     * missing. The drawable ids are looked up last, from the category_id and subcategory_name the
     * constructor has just stored.
     */
    @NonNull
    public static Event parseEventFromJson(JSONObject jsonObj, int categoryFilter) throws JSONException {
        String id = jsonObj.getString("event_id");
        // True for every filter value of 0 or more, including NO_FILTER; false only for
        // negative values. When false, author id, distance and category icon are not read.
        boolean isAllEvents = categoryFilter >= CATEGORY_SPORT  ||
                categoryFilter == NO_FILTER;
        double lati = jsonObj.getDouble("event_latitude");
        // Stays null when the key is missing; the later icon lookups then match nothing and return
        // 0.
        String subcategoryName = null;
        try {
            subcategoryName = jsonObj.getString("event_subcategory_name");
        } catch (JSONException jsonEx){
            logMsg(jsonEx.toString());
        }
        // If the id key is missing and nothing else sets it, it stays 0; getCategoryFromId(0) is
        // -1, which matches no CATEGORY_* constant, so both drawable ids become 0.
        int categoryId = 0;
        try {
            // isAllEvents selects which key name holds the id.
            categoryId = jsonObj.getInt(isAllEvents ? "event_category_id" :
                    "category_id");
        } catch (JSONException jsonEx){
            logMsg(jsonEx.toString());
            if(subcategoryName != null) {
                for (int i = 0; i < CATEGORIES.length; i++) {
                    if (CATEGORIES[i].equals(subcategoryName)) {
                        categoryId = getCategoryId(i);
                        break;
                    }
                }
            }
        }

        // The category name is included only for filters in the filtering range of
        // parseEventyArray; otherwise an empty string is logged.
        logMsg(String.format(Locale.UK, "ID %s SUBCAT %s LAT %s", id,
                categoryFilter >= CATEGORY_SPORT && categoryFilter < NO_FILTER
                ? CATEGORIES[categoryFilter]: "", String.valueOf(lati)));
        // "event_name" fills both name and event_name, and "event_address" fills both address and
        // event_address.
        Event event = new Event(
                id,
                jsonObj.getString("event_name"),
                jsonObj.getString("event_address"),
                jsonObj.getString("event_timestamp"),
                lati,
                jsonObj.getDouble("event_longitude"),
                subcategoryName,
                jsonObj.getInt("event_capacity"),
                jsonObj.getString("event_name"),
        jsonObj.getString("event_price"),
        jsonObj.getString("event_author_name"),
        jsonObj.getString("event_address"),
        jsonObj.getString("event_note"),
        categoryId
        );
        // These three keys are required only when isAllEvents is true; otherwise the
        // fields are null.
        event.user_id = isAllEvents ? jsonObj.getString("event_author_id") : null;
        event.category_name = jsonObj.getString("event_category_name");
        event.subcategory_id = jsonObj.getString("event_subcategory_id");
        event.distance = isAllEvents ? jsonObj.getString("event_distance") : null;
        event.category_icon = isAllEvents ? jsonObj.getString("event_category_icon") : null;
        // Must run after the constructor, since both lookups read the category_id and
        // subcategory_name fields it set.
        event.resIdMarker = getSubcategoryMarkerFromId(
                event.category_id, event.subcategory_name);
        event.resIdCircle = getSubcategoryCircleFromId(
                event.category_id, event.subcategory_name);
        return event;
    }

    /**
     * Logs at verbose level under the tag "Event".
     */
    private static void logMsg(String msg) {
        Log.v("Event", msg);
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added or moved in only
     * one of the two shifts every later read onto the wrong value.
     */
    protected Event(Parcel in) {
        id = in.readString();
        name = in.readString();
        address = in.readString();
        timestamp = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        category_id = in.readInt();
        category_name = in.readString();
        subcategory_name = in.readString();
        subcategory_id = in.readString();
        capacity = in.readInt();
        event_name = in.readString();
        price = in.readString();
        author_name = in.readString();
        user_id = in.readString();
        event_address = in.readString();
        note = in.readString();
        distance = in.readString();
        category_icon = in.readString();
        resIdMarker=in.readInt();
        resIdCircle= in.readInt();
    }




    /**
     * Used by the Android framework to rebuild an Event, or an empty array of the given size, from
     * a Parcel.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
     };

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 21 values and does not use flags; null strings are accepted by Parcel.writeString and
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(timestamp);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(category_id);
        dest.writeString(category_name);
        dest.writeString(subcategory_name);
        dest.writeString(subcategory_id);
        dest.writeInt(capacity);
        dest.writeString(event_name);
        dest.writeString(price);
        dest.writeString(author_name);
        dest.writeString(user_id);
        dest.writeString(event_address);
        dest.writeString(note);
        dest.writeString(distance);
        dest.writeString(category_icon);
        dest.writeInt(resIdMarker);
        dest.writeInt(resIdCircle);

    }
    /**
     * Converts the id to a CATEGORY_* constant first. Example: id 2 becomes 1, CATEGORY_CULTURE,
     * and "Kino" at index 1 yields R.drawable.kino.
     */
    private static int getSubcategoryMarkerFromId(int categoryId, String subcategoryName){
        return getSubcategoryMarker(getCategoryFromId(categoryId), subcategoryName);
    }
    /**
     * Finds the name's index in the list for the category and returns the marker at the same
     * index. It returns 0 for an unknown category, for a null name (because String.equals(null) is
     * false), or for a name not in that list; 0 is never a valid resource id.
     */
    public static int getSubcategoryMarker(int category, String subcategoryName){
        int iconResId = 0;
        if (category == CATEGORY_SPORT) {
            for (int i = 0; i < SUBCATEGORIES_SPORT.length; i++) {
                if (SUBCATEGORIES_SPORT[i].equals(subcategoryName)) {
                    iconResId = SPORT_MARKER_RES_IDS[i];
                    break;
                }
            }
        } else if (category == CATEGORY_CULTURE) {
            for (int i = 0; i < SUBCATEGORIES_CULTURE.length; i++) {
                if (SUBCATEGORIES_CULTURE[i].equals(subcategoryName)) {
                    iconResId = CULTURE_MARKER_RES_IDS[i];
                    break;
                }
            }
        } else if (category == CATEGORY_PARTY) {
            for (int i = 0; i < SUBCATEGORIES_PARTY.length; i++) {
                if (SUBCATEGORIES_PARTY[i].equals(subcategoryName)) {
                    iconResId = PARTY_MARKER_RES_IDS[i];
                    break;
                }
            }
        } else if (category == CATEGORY_SOCIAL) {
            for (int i = 0; i < SUBCATEGORIES_SOCIAL.length; i++) {
                if (SUBCATEGORIES_SOCIAL[i].equals(subcategoryName)) {
                    iconResId = SOCIAL_MARKER_RES_IDS[i];
                    break;
                }
            }
        }
        return iconResId;
    }

    /**
     * Example: id 1 with "Basketbal" becomes CATEGORY_SPORT, finds index 23, and returns
     * R.drawable.basketball_kruh.
     */
    public static int getSubcategoryCircleFromId(int categoryId, String subcategoryName){
        return getSubcategoryCircle(getCategoryFromId(categoryId), subcategoryName);
    }
    /**
     * Performs the same search as getSubcategoryMarker but over the circle tables, and returns 0
     * when nothing matches. The sport branch takes the index modulo the table length; with 24
     * names and 24 circles, index 23 stays 23.
     */
    public static int getSubcategoryCircle(int category, String subcategoryName){
        int iconResId = 0;
        switch (category){
            case CATEGORY_SPORT:
                for (int i = 0; i < SUBCATEGORIES_SPORT.length; i++) {
                    if (SUBCATEGORIES_SPORT[i].equals(subcategoryName)) {
                        iconResId = SPORT_CIRCLE_RES_IDS[i % SPORT_CIRCLE_RES_IDS.length];
                        break;
                    }
                }
                break;
            case CATEGORY_CULTURE:
                for (int i = 0; i < SUBCATEGORIES_CULTURE.length; i++) {
                    if (SUBCATEGORIES_CULTURE[i].equals(subcategoryName)) {
                        iconResId = CULTURE_CIRCLE_RES_IDS[i];
                        break;
                    }
                }
                break;
            case CATEGORY_PARTY:
                for (int i = 0; i < SUBCATEGORIES_PARTY.length; i++) {
                    if (SUBCATEGORIES_PARTY[i].equals(subcategoryName)) {
                        iconResId = PARTY_CIRCLE_RES_IDS[i];
                        break;
                    }
                }
                break;
                
            case CATEGORY_SOCIAL:
                for (int i = 0; i < SUBCATEGORIES_SOCIAL.length; i++) {
                    if (SUBCATEGORIES_SOCIAL[i].equals(subcategoryName)) {
                        // fewer circles than social subcategories
                        iconResId = SOCIAL_CIRCLE_RES_IDS[i % SOCIAL_CIRCLE_RES_IDS.length];
                        break;
                    }
                }
                break;

        }
        return iconResId;
    }


    /**
     * Example: id 4 gives 3, CATEGORY_SOCIAL; id 0 gives -1, which no lookup matches.
     */
    public static int getCategoryFromId(int categoryId){
        return categoryId - 1;
    }

    /**
     * Inverse of getCategoryFromId: CATEGORY_SPORT (0) becomes id 1.
     */
    public static int getCategoryId(int category){
        return category + 1;
    }
}
