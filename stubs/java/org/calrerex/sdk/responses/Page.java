// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// A page of wrapped records; links are the real page's.
package org.calrerex.sdk.responses;

import java.util.ArrayList;
import java.util.function.Function;

public class Page<T> {
    private final ArrayList<T> records = new ArrayList<>();
    private final org.stellar.sdk.responses.Page.Links links;

    public <R> Page(org.stellar.sdk.responses.Page<R> real, Function<R, T> wrap) {
        for (R r : real.getRecords()) records.add(wrap.apply(r));
        links = real.getLinks();
    }

    public ArrayList<T> getRecords() {
        return records;
    }

    public org.stellar.sdk.responses.Page.Links getLinks() {
        return links;
    }
}
