/*
 * Fails a request before it reaches the network when Android reports no connected active network;
 * otherwise it forwards the request.
 */
package ir.draritra.paymentmodule.Rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.Interceptor;

import ir.draritra.paymentmodule.Exceptions.NoConnectivityException;

import java.io.IOException;

/**
 * Interceptor to add connectivity checkup
 */

public final class ConnectivityInterceptor implements Interceptor {

    /**
     * Held for the client's lifetime, so the cached clients in ApiClient keep whichever Context
     * built them.
     */
    private Context context;

    public ConnectivityInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as disconnected, the same as one that is present but not
        // connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            throw new NoConnectivityException();
        } else {
            return chain.proceed(chain.request().newBuilder().build());
        }
    }
}
