package app.retry;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Implements an exponential backoff delay.
 */
public class ExponentialBackoff {

    /**
     * Attempts performed so far
     */
    private int attempts;

    /**
     * Base delay in milliseconds.
     */
    private long baseDelay = 100;

    /**
     * Maximum delay in milliseconds.
     */
    private long maxDelay = 10000;

    /**
     * Factor application on each iteration to increment the delay.
     */
    private int factor = 2;

    /**
     * Amount of randomization to insert into the effective backoff time. Should be in the
     * range 0.0 to 1.0. The application will add or subtract a random value in the range,
     * times the given jitter. A value of 0.0 means there will be no randomization; 1.0 means
     * there may be up to twice the nominal delay.
     */
    private double jitter;

    /**
     * Returns the number of milliseconds to wait before retrying the operation.
     */
    public long nextDelay() {

        // attempts is read before it is incremented, so the first call uses factor^0. With the
        // defaults this gives 100, 200, 400 and so on. The 8th call (12800) is the first to be
        // capped at 10000. BigInteger keeps the power from overflowing.
        BigInteger backOffMillis = BigInteger.valueOf(this.baseDelay)
                .multiply(BigInteger.valueOf(this.factor).pow(this.attempts++));

        if (this.jitter != 0) {
            final double rand = Math.random();
            BigInteger deltaMillis = BigDecimal.valueOf(rand)
                    .multiply(BigDecimal.valueOf(this.jitter))
                    .multiply(new BigDecimal(backOffMillis))
                    .toBigInteger();

            // Decide randomly to subtract or add the deltaMillis from the backoff milis.
            if ((((int)Math.floor(rand * 10)) & 1) == 0) {
                backOffMillis = backOffMillis.subtract(deltaMillis);
            } else {
                backOffMillis = backOffMillis.add(deltaMillis);
            }

        }

        // Cap to the maximum delay
        return backOffMillis.min(BigInteger.valueOf(this.maxDelay)).longValue();
    }

    /**
     * Get the number of the attempts performed so far.
     * @return The number of the attempts performed so far.
     */
    public int getAttempts() {
        return attempts;
    }

    /**
     * Reset the attempts to {@code 0}. This will implicitly bring the counted delay to {@link ExponentialBackoff#baseDelay}.
     */
    public void reset() {
        attempts = 0;
    }

    /**
     * Set the amount of randomization to insert into the effective backoff time.
     * Should be in the range {@code 0.0} to {@code 1.0}.
     * The application will add or subtract a random value in the range, times the given jitter.
     *
     * A value of {@code 0.0} means there will be no randomization; {@code 1.0} means
     * there may be up to twice the nominal delay.
     *
     * @param jitter Amount of randomization
     * @return This object for chaining
     */
    public ExponentialBackoff setJitter(double jitter) {
        this.jitter = jitter;
        return this;
    }

    /**
     * Set the delay limit in milliseconds.
     * @param maxDelay Maximum delay limit
     * @return This object for chaining
     */
    public ExponentialBackoff setMaxDelay(long maxDelay) {
        this.maxDelay = maxDelay;
        return this;
    }

    /**
     * Set the base delay in milliseconds.
     * @param baseDelay Base delay in milliseconds
     * @return This object for chaining
     */
    public ExponentialBackoff setBaseDelay(long baseDelay) {
        this.baseDelay = baseDelay;
        return this;
    }

}
