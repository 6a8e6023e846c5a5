package io.calrerex.messenger.adapters;

import android.content.Context;

import io.calrerex.messenger.helpers.InvoiceItem;

import java.util.List;

/**
 * The invoice and receipt dialogs' list adapter: InvoiceAdapter's key/value rows under the name
 * these screens use.
 */
public class InvoiceListAdapter extends InvoiceAdapter {

    public InvoiceListAdapter(Context context, List<InvoiceItem> objects) {
        super(context, objects);
    }
}
