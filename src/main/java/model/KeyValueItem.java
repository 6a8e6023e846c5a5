package model;

/**
 * One key/value line of a payment result (the gateway's "key"/"value" pairs; an empty key holds the message).
 */
public class KeyValueItem {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
