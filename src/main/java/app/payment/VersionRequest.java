/*
 * Sends sendPayment's POST as JSON (method 1 is POST in Volley). Unlike TokenRequest3, it sends
 * only an appVersion header.
 */
package app.payment;

import androidx.collection.ArrayMap;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

final class VersionRequest extends JsonObjectRequest {
    private PaymentManager3 manager;

    VersionRequest(final PaymentManager3 manager, String url, org.json.JSONObject requestBody, Response.Listener listener, Response.ErrorListener errorListener) {
        super(1, url, requestBody, listener, errorListener);
        // The stored manager is not read by the shown methods.
        this.manager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        Map<String, String> params = new ArrayMap<>();
        params.put("appVersion", "1.7");
        return params;
    }

    @Override
    public final String getBodyContentType() {
        return "application/json";
    }
}
