package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's JSON array: an org.json array with the list-style names its callers use.
 */
public class JsonArray extends JSONArray {

    public JsonArray() {
    }

    public JsonArray(String json) throws JSONException {
        super(json);
    }

    public JsonArray add(Object value) {
        put(value);
        return this;
    }

    /** The element itself (wrapped in place once), so changes to it show in this array. */
    public JsonRequestBody getObject(int index) throws JSONException {
        JSONObject value = getJSONObject(index);
        if (value instanceof JsonRequestBody) {
            return (JsonRequestBody) value;
        }
        JsonRequestBody wrapped = new JsonRequestBody(value.toString());
        put(index, wrapped);
        return wrapped;
    }

    public int size() {
        return length();
    }
}
