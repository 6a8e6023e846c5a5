package ir.draritra.paymentmodule.Helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs the delayed retries of a verification on the main thread, within one time budget: the
 * first post opens the budget, and once it is spent post refuses further retries, so a pending
 * verification ends in a timeout instead of polling forever. cancelTimeout drops any pending retry
 * and closes the budget.
 */
public final class ThreadGuard {

    private static final long RETRY_DELAY_MS = 3000;
    private static final long BUDGET_MS = 60000;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static long deadline = 0;

    private ThreadGuard() {
    }

    public static synchronized boolean post(Runnable task) {
        long now = SystemClock.elapsedRealtime();
        if (deadline == 0) {
            deadline = now + BUDGET_MS;
        }
        if (now + RETRY_DELAY_MS > deadline) {
            deadline = 0;
            return false;
        }
        handler.postDelayed(task, RETRY_DELAY_MS);
        return true;
    }

    public static synchronized void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
        deadline = 0;
    }
}
