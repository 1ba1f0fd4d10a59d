/*
 * Lock screen that asks for the existing passcode. It reuses PasscodeTurnOffView, which puts the
 * keypad in unlock mode for this class. The permission and security-key checks are turned off, and
 * Back sends the task to the background instead of leaving.
 */
package cn.norvavio.work.base.passcode;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.BasePasscodeActivity;
import cn.norvavio.work.base.util.StatusBarUtils;

public class PasscodeUnlockActivity extends BasePasscodeActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedCheckPermission(false);
        setContentView(new PasscodeTurnOffView(this).getView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event is consumed after moving the task back, so the Back key does not finish this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public boolean isCheckSecurityKey() {
		return false;
	}

	@Override
	public void setContentView(View view) {
		// Uses the delegate directly, as the set-code screen does, but colours the status bar
		// black.
		getDelegate().setContentView(view);

		StatusBarUtils.setStatusBarColor(this,
				getResources().getColor(R.color.black));
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
