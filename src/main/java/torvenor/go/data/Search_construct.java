/*
 * Holds one user search result and parses it from JSON, either one object through parseFromJson or
 * a whole array through parseArray, which keeps element order.
 */
package torvenor.go.data;

import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_construct {

    public  String user_name;
    public  String user_avatar;
    public  String user_lastname;
    public String user_id;

    /**
     * Argument order is user_id, user_name, user_lastname, user_avatar; parseFromJson passes the
     * JSON values in that same order.
     */
    public Search_construct(String user_id, String user_name, String user_lastname, String user_avatar){
        this.user_id=user_id;
        this.user_name=user_name;
        this.user_lastname=user_lastname;
        this.user_avatar=user_avatar;
    }

    /**
     * One result per element at the same index; a JSONException from any element stops parsing and
     * no array is returned.
     */
    public static Search_construct[] parseArray(JSONArray jsonArray) throws JSONException {
        final int size = jsonArray.length();
        Search_construct[] array = new Search_construct[size];
        for(int i = 0; i < size; i++){
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            array[i] = parseFromJson(jsonObj);
        }
        return array;
    }



    @NonNull
    public static Search_construct parseFromJson(JSONObject jsonObj) throws JSONException {
        // All four keys are required.
        Search_construct search_construct= new Search_construct(
                jsonObj.getString("user_id"),
                jsonObj.getString("user_name"),
                jsonObj.getString("user_lastname"),
                jsonObj.getString("user_avatar")


        );

        return search_construct;
    }
}
