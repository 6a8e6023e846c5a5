/*
 * A Volley JSON POST request used for the card list call. It replaces the default header map with
 * one holding a single appVersion entry, and it sends the body typed as plain JSON with no
 * charset.
 */
package app.payment;

import androidx.collection.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

final class CardListRequest extends JsonObjectRequest {
    private TransferApi service;

    CardListRequest(TransferApi service, String requestUrl, JSONObject requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, requestUrl, requestBody, listener, errorListener);
        this.service = service;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on every call and holds only appVersion, so any other header this
        // request needs must be added here.
        Map<String, String> newHeaders = new ArrayMap<>();
        newHeaders.put("appVersion", "1.7");
        return newHeaders;
    }

    @Override
    public final String getBodyContentType() {
        return "application/json";
    }
}
