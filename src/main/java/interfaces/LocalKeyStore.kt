package interfaces

// The local key store view of the account store (ProxyLocalStore hands every call on): the same members.
interface LocalKeyStore : AccountStore
