/*
 * Immutable holder of the five values of a card-list request; each is set once in the constructor
 * and read back through a matching getter.
 */
package model;

/**
 * The card-list request: session token and the client's address, platform, device id and user agent.
 */
public class CardListQuery {

    private final String token;
    private final String clientIp;
    private final String clientPlatform;
    private final String clientDeviceId;
    private final String userAgent;

    /**
     * Stores each argument as given, in the order token, address, platform, device id, user agent;
     * nothing is checked, so nulls pass through.
     */
    public CardListQuery(String token, String clientIp, String clientPlatform, String clientDeviceId, String userAgent) {
        this.token = token;
        this.clientIp = clientIp;
        this.clientPlatform = clientPlatform;
        this.clientDeviceId = clientDeviceId;
        this.userAgent = userAgent;
    }

    public String getToken() {
        return token;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getClientPlatform() {
        return clientPlatform;
    }

    public String getClientDeviceId() {
        return clientDeviceId;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
