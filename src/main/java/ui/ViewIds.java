package ui;

import io.calrerex.messenger.R;

/**
 * View ids of the accounts management screen; each field is the R.id of the same name, except the
 * warning dialog's, which hold the ids of the dialog_warning_clear layout that other screens share.
 */
public final class ViewIds {
    public static final int btn_add_account = R.id.btn_add_account;
    public static final int btn_back = R.id.dwc_no;
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int btn_ok = R.id.btn_ok;
    public static final int btn_search = R.id.dwc_yes;
    public static final int edt_pin = R.id.edt_pin;
    public static final int rv_accounts = R.id.rv_accounts;
    public static final int toolbar = R.id.toolbar;
    public static final int tv_name = R.id.warningTitleText;
}
