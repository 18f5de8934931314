/*
 * Sends requests to a web backend through one shared Volley request queue and hands each JSON
 * reply back to the calling activity. Each reply holds a "checker" object whose "errorcode" is -1
 * on success. On a successful login, checkLogin saves the user's fields in the "MyPrefs" shared
 * preferences and calls onLoginOk. jsonPostRequest uses the query type to choose what follows:
 * start an activity, show a toast, or call back into IGoActivity. POST bodies are form-urlencoded
 * strings. Each response and error listener ends by running the optional onFinish runnable.
 */
package torvenor.go.api;

import torvenor.go.IGoActivity;
import torvenor.go.IGoLoginActivity;
import torvenor.go.R;
import torvenor.go.data.UserProfile;
import torvenor.go.helper.UiHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoApi {

    /**
     * Log tag, used by checkLogin to record whether a push token was supplied.
     */
    private static final String TAG = GoApi.class.getSimpleName();
    /**
     * Shared instance, created lazily by getApi.
     */
    private static GoApi mApi;

    // IDENTIFICATION NUMBERS
    public static final int ADD_EVENT = 0;
    /**
     * Each constant is also an index into URLS, so a constant and its endpoint must stay at the
     * same position.
     */
    public static final int ADD_USER = 1;
    public static final int ADD_PARTICIPANT = 2;
    public static final int LOGIN = 3;
    public static final int EDIT_USER = 4;
    public static final int GET_SEARCH = 5;
    public static final int ADD_FOLLOW = 6;
    public static final int UN_FOLLOW = 7;
    public static final int CONFIRM_USER = 8;
    public static final int NOTCONFIRM_USER = 9;
    public static final int REMOVE_PARTICIPANT = 10;
    public static final int REMOVE_EVENT = 11;
    public static final int REVIEW_USER = 12;

    /**
     * Built once per GoApi and reused for every request, including the ones cancelPendingRequests
     * cancels.
     */
    private final RequestQueue mRequestQueue;

    // endpoint URLs, indexed by the identification numbers above
    private static final String[] URLS = new String[]{
            "http://api.example/addevent",

            "http://api.example/adduser",

            "http://api.example/addparticipant",

            "https://api.example/login",

            "https://api.example/edituser",

            "http://api.example/searchuser",

            "http://api.example/followuser",

            "http://api.example/unfollowuser",

            "http://api.example/confirmuser",

            "http://api.example/removeconfirmation",

            "http://api.example/removeparticipant",

            "http://api.example/removeevent",

            "http://api.example/reviewuser",
    };

    /**
     * Builds the queue from the application context, so the queue does not hold a reference to the
     * activity passed in.
     */
    public GoApi(final Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * The first call creates the instance; later calls ignore their context and return the same
     * object.
     */
    public static GoApi getApi(final Context context) {
        if (mApi == null) {
            mApi = new GoApi(context);
        }
        return mApi;
    }

    // BEGIN OF JSON REQUESTS
    public void checkLogin(final Context context, final String email, final String password, final String TAGREQ, final String gcm_token, final Runnable onFinish) {
        // Logs only whether the token is present, never its value.
        Log.i(TAG, gcm_token == null ? "gcm token missing" : "gcm token present");
        // Each value is percent-encoded by Uri.encode before it goes into the body, e.g. email "a
        // b@x" becomes "a%20b%40x", so '&' or '=' inside a password cannot split the fields.
        JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.POST, URLS[LOGIN], String.format("user_email=%s&user_password=%s&gcm_token=%s", Uri.encode(email), Uri.encode(password), Uri.encode(gcm_token)), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                logMsg("Login Response: " + response.toString());
                try {
                    // A missing "checker" or "errorcode" throws JSONException, which the catch
                    // below turns into a failure toast.
                    JSONObject root = response.getJSONObject("checker");
                    int errorcode = root.getInt("errorcode");
                    if (errorcode == -1) {
                        JSONObject rootData = response.getJSONObject("data");
                        // All seven "data" fields are required; if any one is absent, getString
                        // throws and nothing is saved.
                        UserProfile user = new UserProfile(rootData.getString("user_id"),
                                rootData.getString("user_registered"),
                                rootData.getString("user_name"),
                                rootData.getString("user_birthday"),
                                rootData.getString("user_email"),
                                rootData.getString("user_avatar"),
                                rootData.getString("user_lastname"));
                        logMsg(user.mId + user.mAvatar + user.mBirthday + user.mMail + user.mName + user.mRegistered);
                        // The preference keys match the JSON field names, and commit() writes
                        // synchronously before onLoginOk is called.
                        SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
                        editor.putString("user_id", user.mId)
                                .putString("user_registered", user.mRegistered)
                                .putString("user_name", user.mName)
                                .putString("user_birthday", user.mBirthday)
                                .putString("user_email", user.mMail)
                                .putString("user_avatar", user.mAvatar)
                                .putString("user_lastname", user.mLastName)
                                .commit();
                        ((IGoLoginActivity)context).onLoginOk();
                    }
                    else {
                        // Only errorcodes 4 and 2 produce a dialog; any other code other than -1
                        // ends here with no feedback beyond onFinish.
                        if (errorcode == 4) {
                            new MaterialDialog.Builder(context)
                                    .title("INFO")
                                    .content("Zadané heslo je nesprávne!")
                                    .contentGravity(GravityEnum.CENTER)
                                    .positiveText("Skúsiť znova")
                                    .show();
                        } else if (errorcode == 2) {
                            new MaterialDialog.Builder(context)
                                    .titleGravity(GravityEnum.CENTER)
                                    .title("INFO")
                                    .contentGravity(GravityEnum.CENTER)
                                    .content("Účet neexistuje!")
                                    .positiveText("Skúsiť znova")
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(context, "Prihlásenie zlyhalo", Toast.LENGTH_LONG).show();
                }
                // Runs whether parsing succeeded or a JSONException was caught.
                runOnFinish(onFinish);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logMsg("Nemáš net zapnutý.");
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                runOnFinish(onFinish);
            }
        }) {
            // The body is form-encoded rather than JSON, so the content type is overridden; the
            // reply is still parsed as a JSONObject.
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        // The tag lets cancelPendingRequests(TAGREQ) drop this request while it is still queued.
        jsonObject.setTag(TAGREQ);
        mRequestQueue.add(jsonObject);
    }

    /**
     * queryType selects both the URL and the success handling, so it must be one of the constants
     * 0 to 12; any other value throws ArrayIndexOutOfBoundsException. A null or empty map sends no
     * body. The context must implement IGoActivity for the types whose handling calls back into
     * it.
     */
    public void jsonPostRequest(final Context context, final int queryType, final Map<String, String> postParams, final Class<?> activityToStart, final Runnable onFinish) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URLS[queryType],
                postParams == null ? null : encodeParamsFromMap(postParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.i("INFO", response.toString());
                        try {
                            //parse response
                            JSONObject checkerRoot = response.getJSONObject("checker");
                            int errorcode = checkerRoot.getInt("errorcode");

                            // in case of errorcode is -1
                            // then continue to the next activity
                            if (errorcode == -1) {
                                logMsg("SUCCESS SUCCCESSSS");
                                // A non-null activityToStart takes priority over every queryType
                                // branch; the context is then finished, so it must be an Activity.
                                if (activityToStart != null) {
                                    context.startActivity(new Intent(context, activityToStart));
                                    ((Activity) context).finish();
                                } else if (queryType == ADD_EVENT) {
                                    Toast.makeText(context, R.string.eventCreatedOK, Toast.LENGTH_SHORT).show();
                                    ((IGoActivity)context).eventCreated();
                                } else if (queryType == ADD_PARTICIPANT) {
                                    Toast.makeText(context, R.string.participantAddedOk, Toast.LENGTH_SHORT).show();
                                } else if (queryType == GET_SEARCH) {
                                    // authorSearch receives null when "data" is missing or is not
                                    // an array, because optJSONArray returns null in that case.
                                    JSONArray jsonArray = null;
                                    if (response != null && response.has("data")) {
                                        jsonArray = response.optJSONArray("data");
                                    }
                                    logMsg(jsonArray == null ? "ARRAY NULL" : jsonArray.toString());
                                    ((IGoActivity)context).authorSearch(jsonArray);
                                } else if (queryType == ADD_FOLLOW) {
                                    Log.i("JSON_FOLLOW", response.toString());
                                    ((IGoActivity)context).addFollow();
                                } else if (queryType == UN_FOLLOW) {
                                    ((IGoActivity)context).unFollow();
                                } else if (queryType == EDIT_USER) {
                                    Toast.makeText(context, "Edit user successfully", Toast.LENGTH_SHORT).show();
                                } else if (queryType == CONFIRM_USER) {
                                    Log.i("RESPONSE_CONFIRM", response.toString());
                                    Toast.makeText(context, "User potvrdený", Toast.LENGTH_SHORT).show();
                                    ((IGoActivity) context).refreshFragment();
                                } else if (queryType == NOTCONFIRM_USER) {
                                    Toast.makeText(context, "User nepotvrdený", Toast.LENGTH_SHORT).show();
                                    ((IGoActivity) context).refreshFragment();
                                } else if (queryType == REMOVE_PARTICIPANT) {
                                    Toast.makeText(context, R.string.participantRemovedOk, Toast.LENGTH_SHORT).show();
                                } else if (queryType == REMOVE_EVENT) {
                                    Log.i("REMOVE_JSON", response.toString());
                                    Toast.makeText(context, "Event was removed", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // Failure codes are only logged; the user sees nothing.
                                logMsg("ERROR " + URLS[queryType] + " " + response.toString());
                            }

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                        // Runs on success, on failure codes and after a caught JSONException.
                        runOnFinish(onFinish);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Požiadavka zlyhala", Toast.LENGTH_SHORT).show();
                runOnFinish(onFinish);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        // No tag is set here, so cancelPendingRequests does not match these requests.
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds the pairs through Uri.Builder so they are encoded. For example, {a:"1", b:"x y"}
     * builds "?a=1&b=x%20y", and substring(1) leaves "a=1&b=x%20y". Pair order follows the map's
     * keySet iteration. Returns null rather than an empty string when there is nothing to send.
     */
    private String encodeParamsFromMap(final Map<String, String> params) {
        final int n = params == null ? 0 : params.size();
        if (n == 0) {
            return null;
        }
        final Uri.Builder b = Uri.parse("").buildUpon();
        for (String key : params.keySet()) {
            b.appendQueryParameter(key, params.get(key));
        }
        logMsg("PARAMS " + b.build().toString());
        //first character is '?', which is not desired in POST parameters.
        return b.build().toString().substring(1);
    }

    /**
     * Convenience overload with no completion callback.
     */
    public void query(final String url, final QueryJsonListener queryJsonListener) {
        query(url, queryJsonListener, null);
    }

    /**
     * With a URL and no body, this JsonObjectRequest issues a GET. The listener is called only on
     * success; on error it is skipped and only onFinish runs.
     */
    public void query(final String url, final QueryJsonListener queryJsonListener, final Runnable onFinish) {
        mRequestQueue.add(new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject msg) {
                queryJsonListener.onJsonQuery(msg);
                runOnFinish(onFinish);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                runOnFinish(onFinish);
            }
        }));
    }

    /**
     * Accepts null so every caller can pass an optional callback.
     */
    private static void runOnFinish(final Runnable onFinish) {
        if (onFinish != null) onFinish.run();
    }

    /**
     * Cancels every queued or in-flight request whose tag equals mTag; tagless requests are not
     * affected.
     */
    public void cancelPendingRequests(Object mTag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(mTag);
        }
    }

    /**
     * Passes this instance so UiHelper can prefix the message with the class name.
     */
    private void logMsg(final String msg) {
        UiHelper.logMsgWithClassName(this, msg);
    }
}
