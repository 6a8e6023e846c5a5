/*
 * Downloads an image from the URL passed as the first execute argument on a background thread,
 * then sets it on the ImageView on the UI thread. Any failure is printed and yields null, so the
 * view then receives a null bitmap.
 */
package com.telnono.lib.mpl.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

final class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;

    public BitmapLoadTask(ImageView iv){
        imageView = iv;
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        return loadBitmap(params);

    }

    @Override
    protected void onPostExecute(Bitmap result) {

        imageView.setImageBitmap(result);

    }

    private static Bitmap loadBitmap(String... params){

        Log.d("SSSSS", "HERE!!!!!!");

        String url = params[0];
        Bitmap bitmap = null;
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = new URL(url).openStream()) {

            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;

    }

}
