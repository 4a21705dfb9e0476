/*
 * A FrameLayout that calls one registered listener at the start of every touch gesture on itself
 * or its children. It then passes the event on unchanged, so the wrapped map handles it as usual.
 */
package me.norderex.norderex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map and reports each touch that starts on it, while the map still gets the event.
 */
public class MapWrapper extends FrameLayout {

    private MapWrapperOnTouchListener mListener;

    public MapWrapper(Context context) {
        super(context);
    }

    public MapWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This is an overload, not an override, of View.setOnTouchListener because the parameter type
     * differs. A standard OnTouchListener can still be set separately.
     */
    public void setOnTouchListener(MapWrapperOnTouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN fires the listener, so a gesture gives one call however many move
        // events follow. It runs before the event reaches any child.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mListener != null) {
            mListener.onMapTouch();
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface MapWrapperOnTouchListener {
        void onMapTouch();
    }
}
