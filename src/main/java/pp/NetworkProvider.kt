package pp

import java.time.OffsetDateTime

/**
 * The clock that request timestamps and new ids are read from: the device's current time, in the
 * zone that a NetworkConfig names, or as epoch seconds.
 */
class NetworkProvider private constructor(private val config: NetworkConfig) {

    /** Seconds since the epoch, now. */
    val timestamp: Long
        get() = now(config).toEpochSecond()

    fun getLedgerTime(): Long = timestamp

    companion object {
        @JvmStatic
        fun now(config: NetworkConfig): OffsetDateTime = OffsetDateTime.now(config.zone)

        @JvmStatic
        fun create(config: NetworkConfig): NetworkProvider = NetworkProvider(config)

        @JvmStatic
        fun getInstance(config: NetworkConfig): NetworkProvider = create(config)
    }
}
