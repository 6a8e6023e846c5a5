package app.payment;

import androidx.collection.ArrayMap;

import dp.c_2;

import f1.a_2;
import f1.p_2;

import g1.i_2;

import java.util.Map;

final class ServiceConfigRequest extends i_2
{
    ServiceConfigRequest(PaymentGateway paymentGateway, String url, c_2 body, p_2.b_2 listener, p_2.a_2 errorListener) {
        super(1, url, body, listener, errorListener);
        this.outer = paymentGateway;
    }
    private PaymentGateway outer;
    @Override
    public final Map< String, String > y() throws a_2 {
        Map<String,String> params = new ArrayMap<String,String>();
        params.put("appVersion", "1.7");
        return params;
    }

    @Override
    public final String t() {
        return "application/json";
    }
}
