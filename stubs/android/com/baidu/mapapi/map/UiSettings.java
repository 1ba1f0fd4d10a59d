package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's UiSettings: the stand-in map takes no gestures anyway.
 */
public class UiSettings {

    boolean gesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
