package enums

/**
 * The pages of the recipient pager (MyPagerAdapter), in tab order: the address typed in, then the
 * address read from a QR code. The page count is the number of values.
 */
enum class SendPage {
    ADDRESS,
    QR
}
