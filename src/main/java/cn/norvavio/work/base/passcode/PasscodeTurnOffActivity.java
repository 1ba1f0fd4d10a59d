/*
 * Screen for turning the passcode off. Because this activity is not a PasscodeUnlockActivity, its
 * view builds the verify keypad in turn-off mode.
 */
package cn.norvavio.work.base.passcode;

import android.os.Bundle;

import cn.norvavio.work.base.BasePasscodeActivity;

public class PasscodeTurnOffActivity extends BasePasscodeActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new PasscodeTurnOffView(this).getView());
    }

}
