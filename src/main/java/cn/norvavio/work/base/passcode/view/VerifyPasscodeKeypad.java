/*
 * Keypad that checks the entered digits against the saved passcode, used both to unlock and to
 * turn the passcode off. On a match it finishes the host activity with a result, and in turn-off
 * mode it first stores the no-passcode value. On a miss it shows the wrong hint and shakes the
 * indicators. Input is cleared in both cases.
 */
package cn.norvavio.work.base.passcode.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.norvavio.work.base.BasePasscodeActivity;
import cn.norvavio.work.base.R;
import cn.norvavio.work.base.passcode.PasscodeManager;

public class VerifyPasscodeKeypad extends PasscodeKeypadBase {

    /**
     * Assigned after super(), so it is unset during onInitialized but set by the time the posted
     * onReady runs.
     */
    private final boolean isUnlockMode;

    public VerifyPasscodeKeypad(final Activity activity, boolean isUnlockMode) {
        // Passing false removes the top bar from the layout.
        super(activity, false);
        this.isUnlockMode = isUnlockMode;
    }

    @Override
    protected void onPasscodeComplete() {
		String originPasscode = getSavedPasscode();
		if (super.isPasscodeMatch(originPasscode)) {
            try {
                // If the cast inside fails, nothing is finished, and the hint reset and input
                // clear below still run.
                finishWithResult();
            } catch (final ClassCastException e) {
                // context is not an Activity
            }
            getHintTextView().setTextColor(context.getResources().getColor(R.color.color_white));
            clearInput();
        } else {
            super.showWrongPassword(getHintTextView());
            shakeIndicators();
            clearInput();
        }
	}

    @Override
    protected void onReady() {
        // The top-bar title is set only in turn-off mode; unlock mode keeps the layout's own text.
        if (!isUnlockMode) {
            setTopBarText(R.string.home_passcode_trun_off);
        }
    }

    private String getSavedPasscode() {
        return PasscodeManager.getPasscode();
    }

    @Override
    protected Drawable createBackground() {
        return context.getResources().getDrawable(R.drawable.password_bg);
    }

    /**
     * Unlock mode returns result REQUEST_CODE_PASSWORD_ACTIVITY and keeps the passcode. Turn-off mode stores
     * "NULL_CODE_VALUE", which makes hasPasscode() false, and returns 1.
     */
    private void finishWithResult() {
        final Activity activity = (Activity) context;

        if (isUnlockMode) {
            activity.setResult(BasePasscodeActivity.REQUEST_CODE_PASSWORD_ACTIVITY, null);
            activity.finish();
        } else {
            PasscodeManager.savePasscode("NULL_CODE_VALUE");
            activity.setResult(1, null);
            activity.finish();
        }
    }
}
