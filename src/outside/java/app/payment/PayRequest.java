package app.payment;

import androidx.collection.ArrayMap;

import f1.a_2;
import f1.p_2;

import g1.i_2;

import java.util.Map;

final class PayRequest extends i_2 {
    private PaymentManager manager;

    PayRequest(PaymentManager paymentManager, String str, dp.c_2 json, p_2.b_2 listener, p_2.a_2 errorListener) {
        super(1, str, json, listener, errorListener);
        manager = paymentManager;
    }


    @Override
    public final String t() {
        return "application/json";
    }

    @Override
    public final java.util.Map<String, String> y() throws a_2 {
        Map<String, String> hashMap = new ArrayMap<String, String>();
        hashMap.put("appVersion", "1.7");
        return hashMap;
    }
}
