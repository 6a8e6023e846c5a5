/*
 * Maps a four-character code to a Bundle holding a display name under "name" and a drawable id
 * under "logo". Four codes are recognised, and any other code, including the empty string, gets an
 * empty name and the generic mobile drawable.
 */
package ir.draritra.paymentmodule.Helper;

import android.os.Bundle;

import ir.draritra.paymentmodule.R;

public final class MobileOperatorInfo {

    public static Bundle getOperatorBundle(String pin) {
        Bundle bundle = new Bundle();
        switch (pin) {
            case "0919":
                bundle.putString("name", "\u0647\u0645\u0631\u0627\u0647 \u0627\u0648\u0644");
                bundle.putInt("logo", R.drawable.colored_hamrah_avval);
                break;
            case "0921":
                bundle.putString("name", "\u0631\u0627\u06cc\u062a\u0644");
                bundle.putInt("logo", R.drawable.colored_rightel);
                break;
            case "0932":
                bundle.putString("name", "\u062a\u0627\u0644\u06cc\u0627");
                bundle.putInt("logo", R.drawable.colored_talia);
                break;
            case "0935":
                bundle.putString("name", "\u0627\u06cc\u0631\u0627\u0646\u0633\u0644");
                bundle.putInt("logo", R.drawable.colored_irancell);
                break;
            // Both keys are always set, so a reader of "logo" never gets a missing key's default
            // value.
            default:
                bundle.putString("name", "");
                bundle.putInt("logo", R.drawable.mobile);
        }
        return bundle;
    }
}
