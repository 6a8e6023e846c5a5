/*
 * Carries the configuration call from PaymentGateway.fetchServiceConfig as a Volley JSON POST.
 * Unlike the payment request it adds only the fixed appVersion header, and the token travels in
 * the JSON body instead.
 */
package app.payment;

import androidx.collection.ArrayMap;

import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

final class ServiceConfigRequest extends JsonObjectRequest
{
    ServiceConfigRequest(PaymentGateway paymentGateway, String url, JSONObject body, Response.Listener listener, Response.ErrorListener errorListener) {
        // Code 1 is Volley's Request.Method.POST.
        super(1, url, body, listener, errorListener);
        this.outer = paymentGateway;
    }
    private PaymentGateway outer;
    @Override
    public final Map< String, String > getHeaders() throws AuthFailureError {
        // A fresh map is built on each call, and no Token header is set here.
        Map<String,String> params = new ArrayMap<String,String>();
        params.put("appVersion", "1.7");
        return params;
    }

    @Override
    public final String getBodyContentType() {
        return "application/json";
    }
}
