/*
 * Contract the hosting activity implements so fragments can register for updates, pass event lists
 * and search results, and request navigation between pages. The FRAG_ constants number those pages
 * 0 through 9. MY_PREFERENCES names the same "MyPrefs" file that the profile fragment opens
 * directly.
 */
package torvenor.go;

import torvenor.go.data.Event;

import org.json.JSONArray;

public interface IGoActivity {

    int REQUEST_PERMISSIONS = 0X01;
    String MY_PREFERENCES = "MyPrefs";

    int FRAG_EVENTS_LIST = 0;
    int FRAG_SHOW_MAP = 1;
    int FRAG_USER_PROFILE = 2;
    int FRAG_EVENT_DETAIL = 3;
    int FRAG_MY_EVENTS = 4;
    int FRAG_ADD_EVENT = 5;
    int FRAG_SEARCH = 6;
    int FRAG_SETTINGS = 7;
    int FRAG_UNKNOWN_USER = 8;
    int FRAG_NOTIFICATION = 9;

    void registerFragUpdates(IGoFragment fragListener);

    void unregisterFragUpdates(IGoFragment fragListener);

    void authorSearch(JSONArray jsonArray);

    void refreshFragment();

    void updateEvents(Event[] events);

    void updateMyEvents(Event[] events);

    void showSelectedEvent(Event ev, boolean isMyEvent, int eventsCategory);

    void showEventsAfterRemove();

    void addFollow();

    void unFollow();

    void showMapOnPage(boolean doShow);

    void pageSelect(int page);

    void addNewEvent(double lat, double lng);

    void eventCreated();

}
