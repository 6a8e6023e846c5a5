// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk.responses.effects;

public final class EffectResponse {
    private final org.stellar.sdk.responses.effects.EffectResponse real;

    public EffectResponse(org.stellar.sdk.responses.effects.EffectResponse real) {
        this.real = real;
    }

    /** The real effect (its subclass tells the kind). */
    public org.stellar.sdk.responses.effects.EffectResponse toReal() {
        return real;
    }
}
