package io.calrerex.messenger.views;

import android.content.Context;

/**
 * The KYC screens' toast: the plain message of ToastUtils.
 */
public class MyToast {

    public static void showMessage(Context context, String message) {
        ToastUtils.INSTANCE.showMessage(context, message);
    }
}
