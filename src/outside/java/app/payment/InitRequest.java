package app.payment;

import androidx.collection.ArrayMap;

import f1.p_2;

import g1.i_2;

import java.util.Map;

final class InitRequest extends i_2 {
    private PaymentManager2 owner;

    InitRequest(PaymentManager2 manager, String url, dp.c_2 body, p_2.b_2 listener, p_2.a_2 errorListener) {
        super(1, url, body, listener, errorListener);
        this.owner = manager;
    }

    // request headers
    @Override
    public final Map<String, String> y() throws f1.a_2 {
        Map<String, String> map = new ArrayMap<>();
        map.put("appVersion", "1.7");
        return map;
    }

    // body content type
    @Override
    public final String t() {
        return "application/json";
    }
}
