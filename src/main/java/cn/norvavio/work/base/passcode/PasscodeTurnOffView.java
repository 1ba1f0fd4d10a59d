/*
 * Lazily builds a VerifyPasscodeKeypad and returns its root view. The keypad runs in unlock mode
 * only when the host activity is a PasscodeUnlockActivity, and in turn-off mode otherwise.
 */
package cn.norvavio.work.base.passcode;

import android.app.Activity;
import android.view.View;

import cn.norvavio.work.base.passcode.view.PasscodeViewBase;
import cn.norvavio.work.base.passcode.view.VerifyPasscodeKeypad;

public class PasscodeTurnOffView extends PasscodeViewBase {

    private VerifyPasscodeKeypad keypad;

    public PasscodeTurnOffView(final Activity activity) {
        super(activity);
    }

    public View getView() {
        if (keypad == null) {
            // The instanceof check lets this one view class serve both the unlock screen and the
            // turn-off screen.
            keypad = new VerifyPasscodeKeypad(getActivity(), getActivity() instanceof PasscodeUnlockActivity);
        }
        return keypad.getRootView();
    }

}
