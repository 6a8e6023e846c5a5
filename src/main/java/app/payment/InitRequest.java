/*
 * Volley JSON request that startPayment uses to post its session body. The constructor fixes the
 * method to POST (Volley method code 1) and keeps the manager reference. The two overrides send a
 * single appVersion header and label the body as JSON.
 */
package app.payment;

import androidx.collection.ArrayMap;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

final class InitRequest extends JsonObjectRequest {
    private PaymentManager2 owner;

    InitRequest(PaymentManager2 manager, String url, org.json.JSONObject body, Response.Listener listener, Response.ErrorListener errorListener) {
        super(1, url, body, listener, errorListener);
        this.owner = manager;
    }

    // request headers
    @Override
    public final Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        // A new map is built on every call, so the header set cannot be changed by callers between
        // sends.
        Map<String, String> map = new ArrayMap<>();
        map.put("appVersion", "1.7");
        return map;
    }

    // body content type
    @Override
    public final String getBodyContentType() {
        return "application/json";
    }
}
