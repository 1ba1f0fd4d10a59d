package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

/**
 * Stand-in for the Baidu map SDK's MapView (no registry serves the SDK): instead of map tiles it
 * shows the location marker and the coordinates of the device's position.
 */
public class MapView extends TextView {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setCompoundDrawablePadding(8);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    public void onDestroy() {
    }

    void show(MyLocationConfiguration configuration, MyLocationData data) {
        if (configuration != null && configuration.marker != null) {
            setCompoundDrawablesWithIntrinsicBounds(0, configuration.marker.resourceId, 0, 0);
        }
        if (data != null) {
            setText(String.format(Locale.US, "%.5f, %.5f", data.latitude, data.longitude));
        }
    }
}
