package app.network;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import io.calrerex.messenger.models.SharedPreferencesHandler;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Sends every request of the app's clients to the server saved under SharedPreferencesHandler.SERVER_OVERRIDE,
 * keeping the path and query and naming the host that the code wrote in the X-Original-Host header. With no
 * address saved, requests go where the code sends them.
 */
public final class ServerOverride {

    public static final String ORIGINAL_HOST = "X-Original-Host";

    private ServerOverride() {
    }

    /** The url on the saved server, or the url itself when none is saved. */
    public static String rewrite(String url) {
        String address = new SharedPreferencesHandler(null).getServerOverride();
        HttpUrl from = HttpUrl.parse(url);
        HttpUrl to = address == null || from == null ? null : HttpUrl.parse(address);
        if (to == null) {
            return url;
        }
        return from.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    /** For Volley queues: Volley.newRequestQueue(context, ServerOverride.volleyStack()). */
    public static HurlStack volleyStack() {
        return new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                String to = rewrite(url.toString());
                HttpURLConnection connection = super.createConnection(new URL(to));
                if (!to.equals(url.toString())) {
                    connection.setRequestProperty(ORIGINAL_HOST, url.getHost());
                }
                return connection;
            }
        };
    }

    /** For OkHttp and Retrofit clients. */
    public static Interceptor interceptor() {
        return chain -> {
            Request request = chain.request();
            String to = rewrite(request.url().toString());
            if (to.equals(request.url().toString())) {
                return chain.proceed(request);
            }
            return chain.proceed(request.newBuilder().url(to).header(ORIGINAL_HOST, request.url().host()).build());
        };
    }

    /** A plain OkHttp client with the interceptor, for Retrofit builders that set none. */
    public static OkHttpClient client() {
        return new OkHttpClient.Builder().addInterceptor(interceptor()).build();
    }
}
