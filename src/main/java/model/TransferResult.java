package model;

import java.util.ArrayList;

/**
 * The outcome of a payment: status, message, data, the result lines and whether it failed with which code.
 */
public class TransferResult {

    private int status;
    private String message;
    private String data;
    private ArrayList<KeyValueItem> items;
    private boolean error;
    private int code;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setItems(ArrayList<KeyValueItem> items) {
        this.items = items;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
