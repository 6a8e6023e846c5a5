/*
 * Extends AppCompatImageView with two load helpers: one fetches a URL through Picasso, the other
 * builds a GlideUrl from a URL and a jwt string via AppUtils and fetches it through Glide.
 */
package io.calrerex.messenger.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import io.calrerex.messenger.R;
import io.calrerex.messenger.helpers.AppUtils;

import com.bumptech.glide.load.model.GlideUrl;

public class MyImageView extends AppCompatImageView {
    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(String url, Context context) {
        // Any exception thrown while building the request is caught and dropped, so the caller
        // gets no error.
        try {
            Picasso.with(context)
                    .load(url)
                    .placeholder(R.drawable.white_logo)
                    .into(this);
        } catch (Exception e) {
        }
    }

    public void load(String url, String jwt, Context context) {
        try {
            GlideUrl model = AppUtils.getGlideUrl(url, jwt);
            // Glide.with(this) ties the request to the lifecycle of the screen hosting this view.
            Glide.with(this)
                    .load(model)
                    .placeholder(R.drawable.calrerex_larg_logo)
                    .into(this);
        } catch (Exception e) {
        }
    }
}
