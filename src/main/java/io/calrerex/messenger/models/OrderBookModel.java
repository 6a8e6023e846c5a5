/*
 * Mutable holder for one order-book row: sell and buy amounts and prices as boxed Float values,
 * plus an org.calrerex.sdk Price object for each side. Every field starts as null, so a getter for
 * an unset field returns null, and unboxing that result into a float throws NullPointerException.
 */
package io.calrerex.messenger.models;

import org.calrerex.sdk.Price;

public class OrderBookModel {
    private Float sellAmount;
    private Float sellPrice;
    private Float buyAmount;
    private Float buyPrice;
    private Price priceR_buy;
    private Price priceR_sell;

    public Float getBuyAmount() {
        return buyAmount;
    }

    public Float getBuyPrice() {
        return buyPrice;
    }

    public Price getPriceR_buy() {
        return priceR_buy;
    }

    public Price getPriceR_sell() {
        return priceR_sell;
    }

    public Float getSellAmount() {
        return sellAmount;
    }

    public Float getSellPrice() {
        return sellPrice;
    }

    public void setBuyAmount(Float buyAmount) {
        this.buyAmount = buyAmount;
    }

    public void setBuyPrice(Float buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setPriceR_buy(Price priceR_buy) {
        this.priceR_buy = priceR_buy;
    }

    public void setPriceR_sell(Price priceR_sell) {
        this.priceR_sell = priceR_sell;
    }

    public void setSellAmount(Float sellAmount) {
        this.sellAmount = sellAmount;
    }

    public void setSellPrice(Float sellPrice) {
        this.sellPrice = sellPrice;
    }

}
