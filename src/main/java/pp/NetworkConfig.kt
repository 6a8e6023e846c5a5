package pp

import java.time.ZoneId
import java.time.ZoneOffset

/** The zone a NetworkProvider reads the time in. Epoch seconds are the same in every zone. */
enum class NetworkConfig(val zone: ZoneId) {
    DEFAULT(ZoneId.systemDefault()),
    UTC(ZoneOffset.UTC)
}
