/*
 * Text span that forces a given typeface, its own pixel size and white colour on both measuring
 * and drawing, faking any bold or italic that the paint's old style asked for but the new typeface
 * lacks.
 */
package ir.draritra.paymentmodule.dialog;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public final class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;
    /**
     * The size passed to this span's constructor; each instance draws with its own size.
     */
    private final float textSize;

    public CustomTypefaceSpan(String family, Typeface type, float size) {
        super(family);
        typeface = type;
        textSize = size;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Example: old style BOLD_ITALIC (3) with a NORMAL typeface (0) gives fake = 3, so both
        // fake bold and skew apply; with a BOLD typeface, fake = 2 and only the skew applies.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTextSize(textSize);
        // Colour is fixed to white whatever colour the text had.
        paint.setColor(Color.WHITE);
        paint.setTypeface(tf);
    }
}
