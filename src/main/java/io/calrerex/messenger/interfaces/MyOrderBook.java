package io.calrerex.messenger.interfaces;

/**
 * The order book that the trading tabs share; TradingPagerAdapter hands it to the Trade tab.
 */
public interface MyOrderBook {
}
