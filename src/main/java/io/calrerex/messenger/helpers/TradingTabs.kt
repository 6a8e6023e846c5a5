package io.calrerex.messenger.helpers

/**
 * The trading screen's tabs in the order they are shown; TradingPagerAdapter maps positions to
 * these ordinals.
 */
enum class TradingTabs {
    Trade,
    OrderBook,
    MyOffers
}
