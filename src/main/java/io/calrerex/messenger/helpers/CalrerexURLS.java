/*
 * Gathers the wallet API and horizon base addresses, each with a test counterpart, and builds
 * endpoint paths by appending to the production base.
 */
package io.calrerex.messenger.helpers;

public class CalrerexURLS {


    public static final String baseUrl = "https://api.wallet.example/wallet/api/v2.0.0/";
    public static final String baseUrlTest = "https://api-test.wallet.example/wallet/api/v2.0.0/";
    public static final String horizon = "https://horizon.network.example";
    public static final String horizonTest = "https://hz1-test.network.example";

    /**
     * Built from baseUrl rather than baseUrlTest, so it always points at the production base.
     */
    public static final String updateURL = baseUrl+ "version/";

    private static String kyc_base_url = "http://203.0.113.10:7072/api/";


    public static final String federation =  baseUrl+"v1/federation/";
}
