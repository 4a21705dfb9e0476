/*
 * Puts a hidden ProgressBar at the bottom centre and treats the first other child as the scrolling
 * content. onInterceptTouchEvent watches each gesture on its way to the content and takes it over
 * once an upward move passes the touch slop while the content cannot scroll further down.
 * onTouchEvent then decides on release whether the upward distance beat the threshold. A triggered
 * refresh sets the refreshing flag, which blocks new pulls until setRefreshing(false) is called.
 */
package me.norderex.norderex.views.refresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull to refresh from the bottom: once its list can scroll no further down, dragging up past a
 * threshold calls the listener and shows a spinner at the bottom until setRefreshing(false).
 */
public class SwipeRefreshLayoutBottom extends FrameLayout {

    private static final float DRAG_THRESHOLD_DP = 64;

    private final ProgressBar mProgress;
    private final int mTouchSlop;
    private final float mThreshold;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;

    public SwipeRefreshLayoutBottom(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The 64 dp threshold in pixels: 64 on a density-1 screen and 192 on a density-3 screen.
        mThreshold = DRAG_THRESHOLD_DP * getResources().getDisplayMetrics().density;
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setColorSchemeResources(int... colorResIds) {
        // Only the first colour is used, and only on API 21 and later, where indeterminate tinting
        // exists. Earlier releases keep the default colour.
        if (colorResIds.length > 0 && Build.VERSION.SDK_INT >= 21) {
            mProgress.setIndeterminateTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorResIds[0])));
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
        // bringToFront moves the spinner to the end of the child order, so it draws above the
        // content. getTarget skips it by reference, so the reordering does not change which child
        // counts as the target.
        mProgress.bringToFront();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mProgress) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canStart() {
        View target = getTarget();
        // Direction 1 asks whether the content can still move to show rows further down. A pull
        // may start only when it cannot, the layout is enabled and no refresh is running.
        return isEnabled() && !mRefreshing && target != null && !ViewCompat.canScrollVertically(target, 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // mDownY minus the current y is positive when the finger moves up. For example, a
                // down at 800 and a move to 780 gives 20, which starts a drag when the slop is
                // below 20. Once mDragging is true, returning it takes the rest of the gesture
                // from the content.
                if (!mDragging && canStart() && mDownY - ev.getY() > mTouchSlop) {
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // This is reached when no child consumed the down. Claiming it only when a pull
                // could start lets the later events of that gesture arrive here.
                return canStart();
            case MotionEvent.ACTION_UP:
                // The whole distance since the down is measured against the threshold on release.
                // With a threshold of 192 px, a lift 200 px above the down triggers a refresh and
                // 150 px does nothing. The canStart branch covers gestures that came straight to
                // this view without being intercepted.
                if ((mDragging || canStart()) && mDownY - ev.getY() > mThreshold) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
        }
        // Move events are consumed only while a pull is in progress.
        return mDragging;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
