/*
 * Callbacks the activity makes on fragments to show a map location or set a page's map mode, plus
 * shared argument keys; USER_ID matches the key newInstance uses.
 */
package torvenor.go;

public interface IGoFragment {

    String USER_ID = "userId";
    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String EVENTS_ARRAY = "eventsArray";
    String EVENTS_CATEGORY = "eventsCategory";
    String MY_EVENTS = "myEvents";
    String SEARCH = "search";
    String ACT_LOCATION = "actLocation";

    String EVENTS_URL = "http://backend.example/events/17.109722/48.143889/6/0";

    void showMapLocation(double latitude, double longtitude);

    void setMapFunction(int pageId);

    int ADD_EVENT_MAP = -1;
}
