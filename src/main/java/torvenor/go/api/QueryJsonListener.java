/*
 * Callback that GoApi.query invokes with a successfully fetched JSON object.
 */
package torvenor.go.api;

import org.json.JSONObject;

public interface QueryJsonListener {
    void onJsonQuery(JSONObject msg);
}
