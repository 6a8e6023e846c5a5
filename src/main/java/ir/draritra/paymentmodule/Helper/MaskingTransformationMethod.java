/*
 * Masks the displayed text as one asterisk per character. The view shows the masked wrapper in
 * place of the source text, while the source itself stays as it is.
 */
package ir.draritra.paymentmodule.Helper;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public final class MaskingTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedText(source);
    }

    /**
     * The length comes from the source, so the number of asterisks tracks the real text length.
     */
    final class MaskedText implements CharSequence {

        private CharSequence source;

        public MaskedText(CharSequence source) {
            this.source = source;
        }

        public int length() {
            return source.length();
        }

        public CharSequence subSequence(int start, int end) {
            return source.subSequence(start, end);
        }

        public char charAt(int index) {
            // Returns '*' for every index, whatever character is really stored there.
            return '*';
        }
    }
}
