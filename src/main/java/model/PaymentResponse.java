package model;

/**
 * A payment gateway answer: Status, Message, Data, and the object read from it (session, confirmation, card list ...).
 */
public class PaymentResponse {

    private short status;
    private String message;
    private String data;
    private Object result;

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
