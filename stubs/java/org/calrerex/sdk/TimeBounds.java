// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public final class TimeBounds {
    final org.stellar.sdk.TimeBounds real;

    public TimeBounds(long minTime, long maxTime) {
        this(new org.stellar.sdk.TimeBounds(minTime, maxTime));
    }

    private TimeBounds(org.stellar.sdk.TimeBounds real) {
        this.real = real;
    }

    static TimeBounds of(org.stellar.sdk.TimeBounds real) {
        return real == null ? null : new TimeBounds(real);
    }

    public long getMinTime() {
        return real.getMinTime().longValue();
    }

    public long getMaxTime() {
        return real.getMaxTime().longValue();
    }
}
