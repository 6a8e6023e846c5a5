/*
 * Keeps one shared validator whose checkName tests a text field against a regular expression and
 * reports the result through a ValidationCallback. getInstance replaces the stored Context on
 * every call, so messages are read using the most recent Context.
 */
package io.calrerex.messenger.helpers.curve;

import android.content.Context;

import com.google.android.material.textfield.TextInputEditText;

import io.calrerex.messenger.R;
import io.calrerex.messenger.interfaces.ValidationCallback;

import java.util.regex.Pattern;

public class KycValidation {
    public static Context context;
    public static KycValidation kycValidation;
    public TextInputEditText editText;

    private KycValidation() {
    }

    public static KycValidation getInstance(Context mContext) {
        context = mContext;
        if (kycValidation != null) {
            return kycValidation;
        } else {
            kycValidation = new KycValidation();
            return kycValidation;
        }

    }


    public void checkName(TextInputEditText editText, String RegEx, ValidationCallback validationCallback) {
        String name = editText.getText().toString();
        // Pattern.matches needs the whole text to match. The empty message is sent only for
        // non-empty text that fails RegEx, and the first callback argument is true in every
        // branch.
        if (name.length() > 0) if (!Pattern.matches(RegEx, name)) {
            validationCallback.callback(true, "");
        } else {
            validationCallback.callback(true, context.getString(R.string.CharacterNumberBetween2and30));
        }
        else {
            validationCallback.callback(true, context.getString(R.string.CharacterNumberBetween2and30));
        }
    }
}
