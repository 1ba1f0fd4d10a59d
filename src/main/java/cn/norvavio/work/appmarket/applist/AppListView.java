/*
 * Reports each finger lift to a listener as either a tap or not a tap, using a single flag.
 * ACTION_DOWN sets the flag, and any scroll offset or scroll state change clears it. ACTION_UP
 * reads the flag, and ACTION_UP and ACTION_CANCEL both clear it afterwards.
 */
package cn.norvavio.work.appmarket.applist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView that tells its listener whether a finger lift counts as a tap. A tap is a DOWN
 * followed by an UP with no scroll change or scroll state change in between.
 */
public class AppListView extends RecyclerView {

    private OnTouchActionUpListener touchUpListener;
    /**
     * True only between a DOWN and the first scroll, scroll state change, UP or CANCEL.
     */
    private boolean upAsClickFlag = false;

    public AppListView(Context context) {
        super(context);
    }

    public AppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        upAsClickFlag = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        upAsClickFlag = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Super runs first, so any scrolling it causes for this event has already cleared the flag
        // before the switch reads it.
        boolean b = super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                upAsClickFlag = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // nothing to do
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (touchUpListener != null) {
                    touchUpListener.onTouchUpState(upAsClickFlag ? TouchUpState.upAsClick : TouchUpState.upNotAsClick);
                }
                // falls through to reset the flag
            }
            case MotionEvent.ACTION_CANCEL: {
                upAsClickFlag = false;
                break;
            }
        }
        return b;
    }

    public void setOnTouchActionUpListener(OnTouchActionUpListener touchUpListener) {
        this.touchUpListener = touchUpListener;
    }

    /**
     * Lets outside code force how the next lift is classified.
     */
    public void setUpAsClickFlag(boolean upAsClickFlag) {
        this.upAsClickFlag = upAsClickFlag;
    }

    public interface OnTouchActionUpListener {
        void onTouchUpState(TouchUpState state);
    }

    public enum TouchUpState{
        upAsClick,upNotAsClick
    }
}
