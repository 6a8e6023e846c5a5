// Stand-in for the CountdownView library (cn.iwgang.countdownview), which no registry here serves: a text view
// that shows the time left as mm:ss (h:mm:ss from one hour up), counts down each second and tells its
// OnCountdownEndListener when it reaches zero.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class CountdownView extends AppCompatTextView {
    private CountDownTimer timer;
    private OnCountdownEndListener onCountdownEndListener;

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts counting down from millis; a countdown already running is replaced. */
    public void start(long millis) {
        stop();
        show(millis);
        if (millis <= 0) {
            end();
            return;
        }
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                show(0);
                timer = null;
                end();
            }
        };
        timer.start();
    }

    private void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        onCountdownEndListener = listener;
    }

    private void end() {
        if (onCountdownEndListener != null) {
            onCountdownEndListener.onEnd(this);
        }
    }

    private void show(long millis) {
        long seconds = (millis + 999) / 1000;
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        setText(h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s));
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
