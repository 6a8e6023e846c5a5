package app.payment;

import androidx.collection.ArrayMap;

import f1.p_2;

import g1.i_2;

import java.util.Map;

final class VersionRequest extends i_2 {
    private PaymentManager3 manager;

    VersionRequest(final PaymentManager3 manager, String url, dp.c_2 requestBody, p_2.b_2 listener, p_2.a_2 errorListener) {
        super(1, url, requestBody, listener, errorListener);
        this.manager = manager;
    }

    @Override
    public final Map<String, String> y() throws f1.a_2 {
        Map<String, String> params = new ArrayMap<>();
        params.put("appVersion", "1.7");
        return params;
    }

    @Override
    public final String t() {
        return "application/json";
    }
}
