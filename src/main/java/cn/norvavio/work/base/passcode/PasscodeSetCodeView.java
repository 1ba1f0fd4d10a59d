/*
 * Wraps a SetPasscodeKeypad for an activity, creating it on the first getView call and returning
 * the same root view afterwards.
 */
package cn.norvavio.work.base.passcode;

import android.app.Activity;
import android.view.View;

import cn.norvavio.work.base.passcode.view.PasscodeViewBase;
import cn.norvavio.work.base.passcode.view.SetPasscodeKeypad;

public class PasscodeSetCodeView extends PasscodeViewBase {

    private SetPasscodeKeypad keypad;

    public PasscodeSetCodeView(final Activity activity) {
        super(activity);
    }

    public View getView() {
        if (keypad == null) {
            // Must run on a thread with a Looper, because the keypad creates a Handler to post
            // onReady.
            keypad = new SetPasscodeKeypad(getActivity());
        }
        return keypad.getRootView();
    }

}
