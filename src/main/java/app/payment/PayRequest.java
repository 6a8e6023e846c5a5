/*
 * Sends the payment call as an HTTP POST with a JSON body through Volley; the parsed JSON reply or
 * the failure goes to the two listeners supplied by the caller.
 */
package app.payment;

import androidx.collection.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

final class PayRequest extends JsonObjectRequest {
    private PaymentManager manager;

    PayRequest(PaymentManager paymentManager, String str, org.json.JSONObject json, Response.Listener listener, Response.ErrorListener errorListener) {
        // Method code 1 is Volley's POST, so the JSON object becomes the request body.
        super(1, str, json, listener, errorListener);
        manager = paymentManager;
    }


    @Override
    public final String getBodyContentType() {
        return "application/json";
    }

    @Override
    public final java.util.Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map holding only the appVersion header, so this request adds no other headers.
        Map<String, String> hashMap = new ArrayMap<String, String>();
        hashMap.put("appVersion", "1.7");
        return hashMap;
    }
}
