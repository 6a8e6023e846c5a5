// Stand-in layer for the product's older fork ir.bamboosoft.stellarsdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// The old SDK's process-wide network, which one-argument Transaction.Builder signs for.
package ir.bamboosoft.stellarsdk.sdk;

public class Network extends org.stellar.sdk.Network {
    private static Network current;

    public Network(String networkPassphrase) {
        super(networkPassphrase);
    }

    public static void use(Network network) {
        current = network;
    }

    public static Network current() {
        return current;
    }
}
