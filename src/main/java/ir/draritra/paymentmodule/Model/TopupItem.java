/*
 * Plain data holder filled by setters: an operator with its name, id and list of services. Both
 * classes are Serializable, so the whole tree can be written out with Java serialization as long
 * as every element in the list can be too.
 */
package ir.draritra.paymentmodule.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One top-up operator as the module hands it to the app: provider name and id, and its services.
 */
public class TopupItem implements Serializable {

    private String providerName;
    private String providerId;
    private ArrayList<TopupServiceItem> topupItems;

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public ArrayList<TopupServiceItem> getTopupItems() {
        return topupItems;
    }

    /**
     * Keeps the list passed in, not a copy, so later changes to it show through getTopupItems.
     */
    public void setTopupItems(ArrayList<TopupServiceItem> topupItems) {
        this.topupItems = topupItems;
    }

    /**
     * One service of an operator: its name and code, the amount range (or the fixed amount) and its
     * duration.
     */
    public static class TopupServiceItem implements Serializable {

        public final String serviceName;
        public final int serviceCode;
        /**
         * These amounts are boxed Longs and may be null; check before unboxing them.
         */
        public final Long minAmount;
        public final Long maxAmount;
        public final Long amount;
        public final boolean isFixedAmount;
        public final String durationTitle;
        public final int durationCode;
        public final int durationId;

        /**
         * Every field is final and set only here, so a service cannot change after it is built;
         * the arguments follow the field order.
         */
        public TopupServiceItem(String serviceName, int serviceCode, Long minAmount, Long maxAmount, Long amount,
                                boolean isFixedAmount, String durationTitle, int durationCode, int durationId) {
            this.serviceName = serviceName;
            this.serviceCode = serviceCode;
            this.minAmount = minAmount;
            this.maxAmount = maxAmount;
            this.amount = amount;
            this.isFixedAmount = isFixedAmount;
            this.durationTitle = durationTitle;
            this.durationCode = durationCode;
            this.durationId = durationId;
        }
    }
}
