package common

/**
 * What saving a contact's addresses did: its row was updated, a row was inserted, or nothing was
 * stored.
 */
enum class SaveResult {
    INSERTED,
    UPDATED,
    FAILED
}
