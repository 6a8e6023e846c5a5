/*
 * A Gallery that advances one item every two seconds by posting a self-repeating runnable to a
 * Handler on the constructing thread's looper. Touching it stops the timer on press and restarts
 * it on release or cancel. Detaching from the window removes all pending callbacks.
 */
package ir.draritra.paymentmodule.Screen.CardToCard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class Gallery_CardToCard extends Gallery {

    final int scrollDelay = 2000;
    Runnable autoScrollRunnable;
    Handler handler;
    Gallery_CardToCard self;

    public Gallery_CardToCard(Context context) {
        super(context);
        startAutoScroll();
        initTouchListener();
    }

    public Gallery_CardToCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        startAutoScroll();
        initTouchListener();
    }

    private void startAutoScroll() {
        self = this;
        // Each call creates a new Handler and runnable; the touch listener removes pending
        // callbacks on press before this runs again on release.
        handler = new Handler(Looper.myLooper());
        autoScrollRunnable = new Runnable() {
            public void run() {
                self.scrollToNext();
                handler.postDelayed(this, scrollDelay);
            }
        };
        handler.postDelayed(autoScrollRunnable, scrollDelay);
    }

    private void initTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.removeCallbacksAndMessages(null);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    startAutoScroll();
                }
                // Returning false leaves the event to Gallery itself, so dragging and flinging
                // still work.
                return false;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void scrollToNext() {
        // Emulates a right d-pad press, which Gallery handles by moving to the next item; the null
        // event is passed straight through.
        onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    }
}
