/*
 * Keypad for setting or changing the passcode, run as a small state machine held in step. If a
 * passcode exists it first asks for the old one, and a match moves it to the new-passcode step;
 * otherwise it starts there. In that step the first four digits are kept in inputBuffer. A second
 * matching entry commits the passcode and finishes the activity, while a mismatch discards both
 * entries.
 */
package cn.norvavio.work.base.passcode.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.passcode.PasscodeManager;

public class SetPasscodeKeypad extends PasscodeKeypadBase {

    /**
     * Step values; step stays -1 until onReady sets it, and a completion at -1 matches neither
     * branch.
     */
    private static final int PASSCODE_MODE_PRE_INPUT = 0;
    private static final int PASSCODE_MODE_NEW_PASSCODE = 1;
    /**
     * mode is the starting step fixed in onReady, while step is the current one.
     */
    private int mode = -1;
    private int step = -1;
    /**
     * First new-passcode entry awaiting confirmation; empty means no first entry yet.
     */
    private String inputBuffer = "";

    public SetPasscodeKeypad(final Activity activity) {
        // Passing true keeps the top bar in the layout.
        super(activity,true);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Runs from the base constructor, before this class's field initializers, and touches only
        // views.
        final View numberLayout = getRootView().findViewById(R.id.input_number_layout);
        numberLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        final View titleLayout = getRootView().findViewById(R.id.passcode_indicator_layout);
        titleLayout.setBackgroundColor(context.getResources().getColor(R.color.password_title_bg_color));
    }

    @Override
    protected void onPasscodeComplete() {
        if (step == PASSCODE_MODE_PRE_INPUT) {
            verifyOldPasscode();
        } else if (PASSCODE_MODE_NEW_PASSCODE == step) {
            confirmNewPasscode();
        }
    }

    /**
     * A match shows the new-passcode prompt and advances the step; a miss shows the wrong hint and
     * shakes the indicators. Input is cleared in both cases, so the next four digits start fresh.
     */
    private void verifyOldPasscode() {
		if (isPasscodeMatch(getSavedPasscode())) {
            getHintTextView().setTextColor(context.getResources().getColor(R.color.color_white));
			getHintTextView().setText(R.string.home_passcode_for_lanuch);
            setStep(PASSCODE_MODE_NEW_PASSCODE);
        } else {
            showWrongPassword(getHintTextView());
            shakeIndicators();
        }
        clearInput();
    }

    @Override
    protected Drawable createBackground() {
    	return new ColorDrawable(context.getResources().getColor(R.color.password_title_bg_color));
    }

    @Override
    protected void onReady() {
        // Runs after construction, so it replaces the -1 that the field initializers left in step.
        mode = PasscodeManager.hasPasscode() ? PASSCODE_MODE_PRE_INPUT : PASSCODE_MODE_NEW_PASSCODE;
        setStep(mode);
        styleNumberButtons();
        // The defaults are the change-passcode texts, and new-passcode mode swaps both of them.
        int tipStringId = R.string.home_enter_old_passcode;
        int topBarStringId = R.string.public_modifyPasswd;
        if (mode == PASSCODE_MODE_NEW_PASSCODE) {
            tipStringId = R.string.home_passcode_for_lanuch;
            topBarStringId = R.string.home_passcode_setting_password;
        }
        getHintTextView().setText(tipStringId);
        setTopBarText(topBarStringId);
    }

    private void setStep(final int mode) {
        this.step = mode;
    }

    private void confirmNewPasscode() {
        // First entry is kept and the user is asked to enter it again
        if (TextUtils.isEmpty(getInputBuffer())) {
            saveInputBuffer();
            getHintTextView().setText(R.string.home_reenter_passcode);
            clearInput();
            return;
        } else if (super.isPasscodeMatch(getInputBuffer())) {
            // Saves the digits and empties the stack before the activity finishes.
            commitPasscode();
            ((Activity) context).finish();
        } else {
            getHintTextView().setText(R.string.home_passcode_for_lanuch);
            ToastUtil.showToastResWithDuration(context, R.string.home_passcode_not_match, Toast.LENGTH_LONG);
            // Clears both the buffer and the current digits; the step stays at new passcode but
            // collection restarts with a first entry.
            clearInputBuffer();
            clearInput();
        }
    }

    private String getInputBuffer() {
        return inputBuffer;
    }

    private String getSavedPasscode() {
        return PasscodeManager.getPasscode();
    }

    private void clearInputBuffer() {
    	inputBuffer = "";
    }

    private void saveInputBuffer() {
        inputBuffer = getEnteredPasscode();
    }

}
