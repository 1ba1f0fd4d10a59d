/*
 * Holds the activity that a passcode view builds its keypad for, exposed through getActivity.
 */
package cn.norvavio.work.base.passcode.view;

import android.app.Activity;

public abstract class PasscodeViewBase {

    private long lastActionTime = 0;
    protected Activity activity;

    public PasscodeViewBase(final Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

}
