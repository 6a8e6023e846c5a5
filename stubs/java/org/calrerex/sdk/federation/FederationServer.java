// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// The fork's two-argument calls take the app's platform version; the real federation client sends no
// custom headers, so the version is not sent. With the app's server setting on (app.network.ServerOverride),
// the domain's stellar.toml and the federation request go to the saved server, read as the real client
// reads them; unset, the real client does the work.
package org.calrerex.sdk.federation;

import app.network.ServerOverride;
import com.moandjiezana.toml.Toml;
import java.io.IOException;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.stellar.sdk.federation.ConnectionErrorException;
import org.stellar.sdk.federation.FederationResponse;
import org.stellar.sdk.federation.NoFederationServerException;
import org.stellar.sdk.federation.NotFoundException;
import org.stellar.sdk.federation.StellarTomlNotFoundInvalidException;
import org.stellar.sdk.responses.GsonSingleton;

public class FederationServer {
    private final org.stellar.sdk.federation.FederationServer real;
    private final HttpUrl serverUri;
    private final OkHttpClient client;

    private FederationServer(org.stellar.sdk.federation.FederationServer real) {
        this.real = real;
        this.serverUri = null;
        this.client = null;
    }

    private FederationServer(HttpUrl serverUri, OkHttpClient client) {
        this.real = null;
        this.serverUri = serverUri;
        this.client = client;
    }

    public static FederationServer createForDomain(String domain, String platformVersion) {
        String toml = "https://" + domain + "/.well-known/stellar.toml";
        if (ServerOverride.rewrite(toml).equals(toml)) {
            return new FederationServer(org.stellar.sdk.federation.FederationServer.createForDomain(domain));
        }
        OkHttpClient client = ServerOverride.client();
        try (Response response = client.newCall(new Request.Builder().get().url(toml).build()).execute()) {
            if (response.code() >= 300 || response.body() == null) {
                throw new StellarTomlNotFoundInvalidException();
            }
            String federationServer = new Toml().read(response.body().string()).getString("FEDERATION_SERVER");
            if (federationServer == null) {
                throw new NoFederationServerException();
            }
            return new FederationServer(HttpUrl.get(federationServer), client);
        } catch (IOException e) {
            throw new ConnectionErrorException();
        }
    }

    public FederationResponse resolveAddress(String address) {
        if (real != null) {
            return real.resolveAddress(address);
        }
        HttpUrl url = serverUri.newBuilder().setQueryParameter("type", "name").setQueryParameter("q", address).build();
        try (Response response = client.newCall(new Request.Builder().get().url(url).build()).execute()) {
            if (response.code() == 404) {
                throw new NotFoundException();
            }
            if (response.code() >= 300 || response.body() == null) {
                throw new ConnectionErrorException();
            }
            return GsonSingleton.getInstance().fromJson(response.body().string(), FederationResponse.class);
        } catch (IOException e) {
            throw new ConnectionErrorException();
        }
    }

    public FederationResponse resolveAddress(String address, String platformVersion) {
        return resolveAddress(address);
    }
}
