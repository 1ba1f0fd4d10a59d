package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BaiduMap (no registry serves the SDK): keeps the device's
 * position that the screen hands it and has its MapView show it; no tiles are drawn.
 */
public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private float minZoom = 3f;
    private float maxZoom = 21f;
    private boolean myLocationEnabled;
    private MyLocationConfiguration configuration;
    private MyLocationData locationData;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        this.configuration = configuration;
        view.show(configuration, locationData);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The stand-in has nothing to load: the callback runs once the view is attached. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        if (myLocationEnabled) {
            view.show(configuration, data);
        }
    }

    public MyLocationData getLocationData() {
        return locationData;
    }
}
