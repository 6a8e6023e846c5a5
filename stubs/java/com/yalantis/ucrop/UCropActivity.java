// Stand-in for uCrop's crop screen (see UCrop.java): shows the picked picture cut to the asked aspect ratio around
// its centre and scaled down to the largest size asked; its button writes that as JPEG at quality 90 (no caller asks
// for another compression) to the destination and answers RESULT_OK with it. A picture that cannot be
// read or a file that cannot be written answers UCrop.RESULT_ERROR with the cause; back answers RESULT_CANCELED.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        try (InputStream in = getContentResolver().openInputStream(request.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            if (picture == null) throw new IOException("not a picture");
            cropped = crop(picture, request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        } catch (Exception e) {
            fail(e);
            return;
        }
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(cropped);
        screen.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> save());
        screen.addView(done);
        setContentView(screen);
    }

    /** The largest centred part of the ratio x:y, fitted into maxWidth x maxHeight. */
    private static Bitmap crop(Bitmap picture, float x, float y, int maxWidth, int maxHeight) {
        int width = picture.getWidth(), height = picture.getHeight();
        if (width * y > height * x) width = Math.round(height * x / y);
        else height = Math.round(width * y / x);
        Bitmap part = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
        float scale = Math.min(maxWidth / (float) width, maxHeight / (float) height);
        return scale < 1f ? Bitmap.createScaledBitmap(part, Math.round(width * scale), Math.round(height * scale), true) : part;
    }

    private void save() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (OutputStream out = new FileOutputStream(output.getPath())) {   // the screens name a file as the destination
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("not written");
        } catch (Exception e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    private void fail(Exception e) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        finish();
    }
}
