/*
 * Models a JSON envelope with data, message and meta sections; Gson fills each field from the
 * matching key, and the invitation link itself sits one level down in the Data object of this
 * package.
 */
package io.calrerex.messenger.models.generatlinkrequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.calrerex.messenger.models.Message;
import io.calrerex.messenger.models.Meta;

public class GenerateLinkRequest {

    /**
     * Stays null when the JSON carries no data key.
     */
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("message")
    @Expose
    private Message message;
    @SerializedName("meta")
    @Expose
    private Meta meta;

    public Data getData() {
        return data;
    }

    public Message getMessage() {
        return message;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

}
