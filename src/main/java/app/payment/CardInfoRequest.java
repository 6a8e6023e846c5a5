/*
 * A Volley JSON request that always POSTs its body to the URL it is given; TransferApi's
 * requestCardInfo builds one for each card lookup.
 */
package app.payment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

final class CardInfoRequest extends JsonObjectRequest {
    private TransferApi service;

    CardInfoRequest(TransferApi service, String requestUrl, JSONObject requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, requestUrl, requestBody, listener, errorListener);
        this.service = service;
    }

    @Override
    public final String getBodyContentType() {
        // Replaces Volley's default JSON type, which adds a UTF-8 charset, so the header carries
        // only the media type.
        return "application/json";
    }
}
