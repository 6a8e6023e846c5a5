package app.upload;

import vp.s_2;

public class ApiClient {

    private static s_2 client;

    /**
     * Built on the first call; every later call returns the same instance.
     */
    public static s_2 getClient() {
        if (client == null) {
            client = new s_2.b_2()
                    .b("https://esb.wallet.example/microservice/")
                    .a(wp.a_2.f())
                    .d();
        }
        return client;
    }
}
