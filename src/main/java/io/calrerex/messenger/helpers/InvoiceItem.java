package io.calrerex.messenger.helpers;

/**
 * One row of an invoice or receipt: a title (the key shown on the left) and its value.
 */
public class InvoiceItem {

    private String key;
    private String value;

    public InvoiceItem() {
    }

    public InvoiceItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.key = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
