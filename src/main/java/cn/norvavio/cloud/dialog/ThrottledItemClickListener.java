/*
 * Item-click listener that forwards a click only when at least 500 ms have passed since the last
 * forwarded click. The timestamp is static, so every subclass instance shares one window.
 */
package cn.norvavio.cloud.dialog;

import android.view.View;
import android.widget.AdapterView;

public abstract class ThrottledItemClickListener implements AdapterView.OnItemClickListener {
    protected static long lastClickTime = -1;


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long timeNow = System.currentTimeMillis();
        // The initial -1 lets the first click through, and abs also passes a clock moved back by
        // 500 ms or more; dropped clicks leave the timestamp unchanged.
        if (Math.abs(timeNow - lastClickTime) >= 500) {
            onThrottledItemClick(parent, view, position, id);
            lastClickTime = timeNow;
        }
    }

    protected abstract void onThrottledItemClick(AdapterView<?> adapterView, View view, int position, long id);
}
