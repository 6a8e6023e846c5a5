package scanner

/**
 * What QrScanner read: the scanned text, or null when the scan was cancelled.
 */
class QrScanResult(val contents: String?)
