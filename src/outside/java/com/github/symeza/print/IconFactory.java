/*
 * Builds an Icon from XML attributes by copying each attribute into an Icon.Builder only when it
 * is present, so absent ones keep the builder's defaults. A null attribute set skips all reads and
 * builds a default Icon. When useDefault is true, the font attribute is ignored and no asset is
 * loaded, and the flag is handed to the builder.
 */
package com.github.symeza.print;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import res.IconAttrs;

class IconFactory {

    static Icon createFromAttributes(final Context context, final AttributeSet attrs, final boolean useDefault) {
        final Icon.Builder builder = new Icon.Builder(context);
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, IconAttrs.ATTRS);
            if (ta.hasValue(IconAttrs.TEXT)) {
                builder.text(ta.getString(IconAttrs.TEXT));
            }

            if (ta.hasValue(IconAttrs.SIZE)) {
                // The fallback 0 is never used here because hasValue was checked first.
                builder.size(ta.getInteger(IconAttrs.SIZE, 0));
            }

            if (!useDefault && ta.hasValue(IconAttrs.FONT)) {
                final String fontName = ta.getString(IconAttrs.FONT);
                final Typeface typeface = FontLoader.load(context.getAssets(), fontName);
                builder.font(typeface);
            }

            if (ta.hasValue(IconAttrs.COLOR)) {
                builder.color(ta.getColorStateList(IconAttrs.COLOR));
            }

            // Unlike the other attributes, padding is always applied, falling back to 0 when
            // absent.
            final int padding = ta.getDimensionPixelSize(IconAttrs.PADDING, 0);
            builder.padding(0, padding);

            builder.setUseDefault(useDefault);
            // Recycled only after every value has been read, so ta must not be used past this
            // point.
            ta.recycle();
        }
        return builder.build();
    }
}
