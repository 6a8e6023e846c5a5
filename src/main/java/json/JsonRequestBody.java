package json;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's JSON body: an org.json object with the few extra accessors its callers use. Request
 * headers are kept in one of these too (addHeader), and read back by name.
 */
public class JsonRequestBody extends JSONObject {

    public JsonRequestBody() {
    }

    public JsonRequestBody(String json) throws JSONException {
        super(json);
    }

    public JsonRequestBody addHeader(String name, String value) throws JSONException {
        put(name, value);
        return this;
    }

    /** The amount goes out as the decimal text of the float, not its binary double expansion. */
    public JsonRequestBody putDecimal(String name, float value) throws JSONException {
        put(name, new BigDecimal(Float.toString(value)));
        return this;
    }

    public JsonRequestBody putString(String name, String value) throws JSONException {
        put(name, value);
        return this;
    }

    public JsonRequestBody putInt(String name, int value) throws JSONException {
        put(name, value);
        return this;
    }

    public JsonRequestBody putLong(String name, long value) throws JSONException {
        put(name, value);
        return this;
    }

    /** The nested object itself (wrapped in place once), so changes to it show in this body. */
    public JsonRequestBody getObject(String name) throws JSONException {
        JSONObject value = getJSONObject(name);
        if (value instanceof JsonRequestBody) {
            return (JsonRequestBody) value;
        }
        JsonRequestBody wrapped = new JsonRequestBody(value.toString());
        put(name, wrapped);
        return wrapped;
    }

    public JsonRequestBody getJson(String name) throws JSONException {
        return getObject(name);
    }

    public JsonRequestBody getJsonObject(String name) throws JSONException {
        return getObject(name);
    }

    public Number getNumber(String name) throws JSONException {
        Object value = get(name);
        if (value instanceof Number) {
            return (Number) value;
        }
        return new BigDecimal(getString(name));
    }

    /** The value as text, or null for a missing key (the callers read it as nullable). */
    @Override
    public String getString(String name) throws JSONException {
        return has(name) ? super.getString(name) : null;
    }

    public boolean hasKey(String name) {
        return has(name);
    }
}
