package ir.draritra.paymentmodule.Model.request;

import android.content.Context;

/**
 * Base of the gateway request bodies. The context is taken for the subclasses' constructors and is not
 * part of the JSON body (transient, so Gson skips it).
 */
public class BaseModel {

    protected transient Context context;

    public BaseModel(Context context) {
        this.context = context;
    }
}
