/*
 * Base class holding the Activity, which FragmentSwitcher uses as context for local broadcasts.
 */
package cn.norvavio.moffice.main.framework.pad.fragment;

import android.app.Activity;

/**
 * Activity宿主
 */
public abstract class FragmentHost {
    protected Activity activity;
}
