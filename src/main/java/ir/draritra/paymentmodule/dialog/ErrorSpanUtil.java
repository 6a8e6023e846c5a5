/*
 * Wraps a message in a span that draws it in the module's text font, in white, at the et_error
 * dimension size.
 */
package ir.draritra.paymentmodule.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;

import ir.draritra.paymentmodule.Helper.FontHelper;
import ir.draritra.paymentmodule.R;

public final class ErrorSpanUtil {

    public static SpannableStringBuilder createErrorText(String text, Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        context.getResources().getDisplayMetrics();

        // COMPLEX_UNIT_PX returns the value unchanged, so the size is the dimension's pixel value
        // as getDimension resolves it.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.et_error), context.getResources().getDisplayMetrics());

        // The empty family name has no effect on drawing, since the span sets its own Typeface;
        // SPAN_EXCLUSIVE_INCLUSIVE extends the styling over text appended at the end.
        ssb.setSpan(new CustomTypefaceSpan("",
                FontHelper.getTextTypeface(context), textSize), 0, ssb.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return ssb;
    }
}
