package ledger

// The clock and its settings under the name that SelectSegmentActivity imports.
typealias NetworkProvider = pp.NetworkProvider
typealias NetworkConfig = pp.NetworkConfig
