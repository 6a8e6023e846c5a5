/*
 * Shrinks a bitmap and blurs it with RenderScript's built-in blur, then hands the result to a
 * callback on the main thread. setParams must run before execute, because the worker reads the
 * callback, context, bitmap and radius from fields only when it runs.
 */
package io.calrerex.messenger.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

public class BlurTask {

    private BlurCallback callback;
    private Context context;
    private float blurRadius;
    private Bitmap sourceBitmap;
    private Thread worker;

    public BlurTask() {
        initWorker();
    }

    private Bitmap blurBitmap(Context context, Bitmap source, float radius) {

        if (context == null || source == null) {
            // The message reflects the call order: these fields stay null until setParams fills
            // them.
            throw new IllegalArgumentException("have not called setParams() before call execute()");
        }
        // Scales each side to 40 percent, rounded; a 1000 by 500 source becomes 400 by 200, so the
        // result is smaller than the source.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * 0.4f), Math.round(source.getHeight() * 0.4f), false);
        // A copy of the scaled input serves as the output target, matching its size and config for
        // the allocation.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // Releases the allocations, script and RenderScript context made in this call; only the
        // output bitmap is kept.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        return outputBitmap;
    }

    private void initWorker() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap blurred = blurBitmap(context, sourceBitmap, blurRadius);

                // Posting to the main looper means the callback runs on the UI thread whichever
                // thread called execute.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBlurred(blurred);
                        }
                    }
                });
            }
        });
    }

    // Runs the worker on the calling thread; the callback is posted to the main thread.
    public void execute() {

        // Calling run instead of start lets the same Thread object be reused on every execute.
        worker.run();
    }

    public void setParams(BlurCallback callback, Context context, Bitmap source, float blurRadius) {
        this.callback = callback;
        this.context = context;
        this.sourceBitmap = source;
        this.blurRadius = blurRadius;
    }

    public interface BlurCallback {
        void onBlurred(Bitmap bitmap);
    }
}
