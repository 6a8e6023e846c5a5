// Stand-in for the SwipeRevealLayout library (com.chauthai.swipereveallayout), which no registry here serves: a
// layout of two children, the first (the actions) lying behind the second (the row). Dragging the row to the
// left reveals the actions at the right edge; let go, it snaps open or closed. setLockDrag(true) stops dragging.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeRevealLayout extends ViewGroup {
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean open);
    }

    private final ViewDragHelper dragHelper;
    private boolean lockDrag;
    private boolean open;
    private StateListener stateListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet only reaches the superclass, so this stub reads none of the library's own
     * attributes such as dragEdge and mode and always reveals the first child at the right edge.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                return !lockDrag && child == mainView();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                return Math.max(-secondaryWidth(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return secondaryWidth();
            }

            @Override
            public void onViewReleased(@NonNull View child, float xvel, float yvel) {
                // Any leftward release speed opens the row here, however slow; the library treats
                // a release as a fling only above its fling-velocity setting.
                boolean opening = xvel < 0 || (xvel == 0 && -child.getLeft() > secondaryWidth() / 2);
                settle(opening, true);
            }
        });
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    void open(boolean animation) {
        settle(true, animation);
    }

    void close(boolean animation) {
        settle(false, animation);
    }

    void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    private void settle(boolean opening, boolean animation) {
        View main = mainView();
        if (main == null) {
            return;
        }
        boolean wasOpen = open;
        open = opening;
        int left = opening ? -secondaryWidth() : 0;
        if (animation && dragHelper.smoothSlideViewTo(main, left, main.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            main.offsetLeftAndRight(left - main.getLeft());
        }
        if (opening != wasOpen && stateListener != null) {
            stateListener.onStateChanged(this, opening);
        }
    }

    private View mainView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int secondaryWidth() {
        return getChildCount() > 1 ? getChildAt(0).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        View main = mainView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == main) {
                int left = open ? -secondaryWidth() : 0;
                child.layout(left, 0, left + width, b - t);
            } else {
                child.layout(width - child.getMeasuredWidth(), 0, width, b - t);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !lockDrag && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
