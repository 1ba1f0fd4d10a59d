/*
 * Turns raw touch events into either a click or a long press and reports each one to a listener. A
 * delayed task posted on press fires the long press after 500 ms. A release or cancel before then
 * removes that task, and a quick release without movement becomes a click.
 */
package cn.norvavio.work.echat.message2;

import android.os.Handler;
import android.view.MotionEvent;

import java.util.Calendar;

public class LongPressDetector {
    private long pressTime;
    private float downX, downY, currentX, currentY, upX;
    private Handler handler = new Handler();
    private LongPressTask longPressTask;
    private TouchListener listener;

    public LongPressDetector(TouchListener listener) {
        this.listener = listener;
    }

    /**
     * Movement means more than 10 pixels in either axis between the press and the latest event.
     * For example, down at (100,100) and up at (108,95) is still a tap, while up at (111,100) is a
     * move.
     */
    private boolean hasMoved() {
        return !(Math.abs(downX - currentX) <= 10 && Math.abs(downY - currentY) <= 10);
    }

    private void notifyClick() {
        if (listener != null) {
            listener.onClick();
        }
    }

    private void notifyLongPress() {
        if (listener != null) {
            listener.onLongPress();
        }
    }

    public void onTouchEvent(MotionEvent event) {
        // These are recorded for every action, so on release they hold the release position that
        // hasMoved compares against.
        currentX = event.getRawX();
        currentY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                pressTime = Calendar.getInstance().getTimeInMillis();
                longPressTask = new LongPressTask();
                // Fires after 500 ms unless ACTION_UP or ACTION_CANCEL removes it first. Move
                // events do not remove it.
                handler.postDelayed(longPressTask, 500);
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getRawX();
                if (!hasMoved()) {
                    long upTime = Calendar.getInstance().getTimeInMillis();
                    // A still release after more than 500 ms does nothing here, because by then
                    // the long-press task has normally already fired.
                    if ((upTime - pressTime) <= 500) {
                        handler.removeCallbacks(longPressTask);
                        notifyClick();
                    }
                } else {
                    handler.removeCallbacks(longPressTask);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressTask);
                break;
        }
    }

    public interface TouchListener {
        void onClick();
        void onLongPress();
    }

    private class LongPressTask implements Runnable {

        @Override
        public void run() {
            notifyLongPress();
        }
    }
}
