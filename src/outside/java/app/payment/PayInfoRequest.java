package app.payment;

import androidx.collection.ArrayMap;

import dp.c_2;

import f1.a_2;
import f1.p_2;

import g1.i_2;

import java.util.Map;

import model.PaymentInfo;

final class PayInfoRequest extends i_2
{
    private PaymentGateway outer;
    private PaymentInfo token;

    PayInfoRequest(PaymentGateway paymentGateway, String url, c_2 body, p_2.b_2 listener, p_2.a_2 errorListener,PaymentInfo token) {
        super(1, url, body, listener, errorListener);
        this.outer = paymentGateway;
        this.token = token;
    }

    @Override
    public final Map< String, String > y() throws a_2 {
        Map<String,String> params = new ArrayMap<String,String>();
        params.put("appVersion", "1.7");
        params.put("Token", this.token.getToken());
        return params;
    }

    @Override
    public final String t() {
        return "application/json";
    }
}
