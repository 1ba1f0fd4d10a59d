/*
 * Shared engine for the four-digit passcode keypads. It inflates a portrait or landscape layout
 * and wires ten digit buttons and a delete button to its own click handler. Entered digits are
 * mirrored in a stack and in four indicator check boxes. Subclasses supply the background, the
 * onReady setup and onPasscodeComplete, which onClick calls once the stack holds four digits. The
 * constructor runs init, which builds the view, calls onInitialized synchronously and posts
 * onReady, so onReady runs only after every constructor has finished.
 */
package cn.norvavio.work.base.passcode.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.passcode.PasscodeManager;

import java.util.Stack;

public abstract class PasscodeKeypadBase implements View.OnClickListener {

    private ViewGroup container;
    private ImageView digit0View;
    private ImageView digit1View;
    private ImageView digit2View;
    private ImageView digit3View;
    private ImageView digit4View;
    private ImageView digit5View;
    private ImageView digit6View;
    private ImageView digit7View;
    private ImageView digit8View;
    private ImageView digit9View;
    private ImageView deleteView;
    private String defaultHint = "";
    private ColorStateList hintTint = null;
    /**
     * Checked from the left by updateIndicators and cleared together by clearInput, so the checked
     * boxes always form a prefix.
     */
    private CheckBox[] indicators;
    /**
     * Digits entered so far, each the tag string of its button, kept in push order.
     */
    private Stack<String> digitStack;
    private String wrongHintText = "";
    /**
     * Set by showWrongPassword and cleared by restoreWrongHint on the next key press.
     */
    private boolean showingWrongHint = false;
    /**
     * Hint text that was on screen before the wrong-passcode message replaced it.
     */
    private String wrongHintMessage = "";
    protected final Context context;
    /**
     * When false, getRootView removes the top bar from the freshly inflated layout.
     */
    private final boolean showTopBar;

    public PasscodeKeypadBase(final Context context, final boolean showTopBar) {
        this.context = context;
        this.showTopBar = showTopBar;
        // Subclass hooks run inside this call, before a subclass constructor assigns its own
        // fields; only onReady, being posted, sees them.
        init();
    }

    /**
     * Finds the last box in the checked prefix, then unchecks it on delete or checks the next one
     * on a digit. With boxes 0 and 1 checked, lastChecked is 1, so a digit checks box 2 and a
     * delete unchecks box 1. With none checked, lastChecked stays -1, so a digit checks box 0 and
     * a delete changes nothing.
     */
    private void updateIndicators(final boolean isDelete) {
        try {
            if (indicators != null) {
                int lastChecked = -1;
                for (int i = 0; i < indicators.length; i++) {

                    if (indicators[i].isChecked()) {
                        lastChecked = i;
                    } else {
                        break;
                    }

                }

                if (isDelete) {

                    if (lastChecked >= 0) {
                        indicators[lastChecked].setChecked(false);
                    }

                } else {
                    // With all four boxes checked this index is 4; the IndexOutOfBoundsException
                    // is caught below and the boxes stay as they are.
                    indicators[lastChecked + 1].setChecked(true);
                }
            }
        } catch (IndexOutOfBoundsException e) {}

    }

    /**
     * Buttons and indicators are bound before the background and onInitialized, all on the view
     * that getRootView inflates on first use.
     */
    private void init() {
        digitStack = new Stack<String>();
        bindNumberButtons();
        bindIndicators();
        bindBackButton();
        applyBackground();
        onInitialized();

        // Posted instead of called directly, so onReady runs after construction completes; this
        // needs a Looper on the constructing thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                onReady();
            }
        });
    }

    private void applyBackground() {
        final View parent = getRootView().findViewById(R.id.password_layout);
        parent.setBackgroundDrawable(createBackground());
    }

    /**
     * Every digit and delete button shares this instance as its click listener, and onClick tells
     * them apart by id and view tag.
     */
    private void bindNumberButtons() {
        // Get the buttons.
        digit0View = (ImageView) getRootView().findViewById(R.id.home_number_0);
        digit1View = (ImageView) getRootView().findViewById(R.id.home_number_1);
        digit2View = (ImageView) getRootView().findViewById(R.id.home_number_2);
        digit3View = (ImageView) getRootView().findViewById(R.id.home_number_3);
        digit4View = (ImageView) getRootView().findViewById(R.id.home_number_4);
        digit5View = (ImageView) getRootView().findViewById(R.id.home_number_5);
        digit6View = (ImageView) getRootView().findViewById(R.id.home_number_6);
        digit7View = (ImageView) getRootView().findViewById(R.id.home_number_7);
        digit8View = (ImageView) getRootView().findViewById(R.id.home_number_8);
        digit9View = (ImageView) getRootView().findViewById(R.id.home_number_9);
        deleteView = (ImageView) getRootView().findViewById(R.id.home_number_del);

        // Bind click listeners.
        digit0View.setOnClickListener(this);
        digit1View.setOnClickListener(this);
        digit2View.setOnClickListener(this);
        digit3View.setOnClickListener(this);
        digit4View.setOnClickListener(this);
        digit5View.setOnClickListener(this);
        digit6View.setOnClickListener(this);
        digit7View.setOnClickListener(this);
        digit8View.setOnClickListener(this);
        digit9View.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    private void bindIndicators() {
        // The array order is the fill order that updateIndicators and clearInput rely on.
        indicators = new CheckBox[]{(CheckBox) getRootView().findViewById(R.id.indicator_0), (CheckBox) getRootView()
                .findViewById(R.id.indicator_1), (CheckBox) getRootView().findViewById(R.id.indicator_2), (CheckBox) getRootView()
                .findViewById(R.id.indicator_3)};
    }

    private void bindBackButton() {
        // The back view is optional in the layout. When present, it finishes the host only if the
        // context is an Activity.
        View backBtn = getRootView().findViewById(R.id.home_passcode_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        }
    }

    /**
     * Called once from getRootView right after inflation, so container is already set.
     */
    private void removeTopBar() {
        if (!showTopBar) {
            final View topbar = container.findViewById(R.id.home_passcode_top_bar);
            container.removeView(topbar);
            // In landscape the indicator area grows by the toolbar dimension. For example, a 120px
            // area with a 56px dimension becomes 176px.
            if (isLandscape(context)) {
                View indicatorLayout = getRootView().findViewById(R.id.passcode_indicator_layout);
                int additionalHeight = (int) context.getResources().getDimension(R.dimen.phone_documents_maintoolbar_height);
                int height = indicatorLayout.getLayoutParams().height + additionalHeight;
                ViewGroup.LayoutParams params = indicatorLayout.getLayoutParams();
                params.height = height;
                indicatorLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Runs at the start of every key press. If a wrong hint is showing and no digits are held, it
     * puts back the saved hint in white. The flag is cleared in either case.
     */
    private void restoreWrongHint() {
        if (showingWrongHint) {

            if (showingWrongHint && digitStack != null) {
                if (digitStack.size() == 0) {
                    getHintTextView().setText(wrongHintMessage);
                    getHintTextView().setTextColor(context.getResources().getColor(R.color.color_white));
                }
            }
            showingWrongHint = false;
        }
    }

    public static boolean isLandscape(final Context context) {
        final int orientation = context.getResources().getConfiguration().orientation;
        return Configuration.ORIENTATION_LANDSCAPE == orientation;
    }

    /**
     * The layout is chosen only at first inflation; a later rotation does not reinflate it here.
     */
    private int getKeyboardLayoutId() {
        return isLandscape(context) ? R.layout.phone_home_passcode_layout_keyboard_h : R.layout.phone_home_passcode_layout_keyboard_v;
    }

    protected void onInitialized() {}

    /**
     * Does nothing when the current layout has no such text view.
     */
    protected void setTopBarText(final int stringResourceId) {
        final TextView textView = (TextView) getRootView().findViewById(R.id.home_scf_top_bar_text);
        if (textView != null) {
            textView.setText(stringResourceId);
        }
    }

    /**
     * Saves the current hint so restoreWrongHint can put it back, then shows the failure string in
     * the wrong-password colour. A null view is ignored.
     */
    protected void showWrongPassword(final TextView hintView) {
        if (hintView != null) {
            showingWrongHint = true;
            wrongHintMessage = hintView.getText().toString();
            hintView.setText(R.string.public_checkPasswdFaild);
            hintView.setTextColor(context.getResources().getColor(R.color.password_wrong_color));
        }
    }

    /**
     * Compares the joined digits with the given string; a null string never matches. For example,
     * a stack of 1, 2, 3, 4 matches "1234".
     */
    protected boolean isPasscodeMatch(final String originPasscode) {
        String passcode = getEnteredPasscode();

        return originPasscode != null && passcode != null && originPasscode.equals(passcode);
    }

    /**
     * Restyles all eleven keys with the gray background selector and black digit images.
     */
    protected void styleNumberButtons() {
        digit0View.setBackgroundResource(R.drawable.home_passcode_number_gray_bg_selector);
        digit1View.setBackgroundResource(R.drawable.home_passcode_number_gray_bg_selector);
        digit2View.setBackgroundResource(R.drawable.home_passcode_number_gray_bg_selector);
        digit3View.setBackgroundResource(R.drawable.home_passcode_number_gray_bg_selector);
        digit4View.setBackgroundResource(R.drawable.home_passcode_number_gray_bg_selector);
        digit5View.setBackgroundResource(R.drawable.home_passcode_number_gray_bg_selector);
        digit6View.setBackgroundResource(R.drawable.home_passcode_number_gray_bg_selector);
        digit7View.setBackgroundResource(R.drawable.home_passcode_number_gray_bg_selector);
        digit8View.setBackgroundResource(R.drawable.home_passcode_number_gray_bg_selector);
        digit9View.setBackgroundResource(R.drawable.home_passcode_number_gray_bg_selector);
        deleteView.setBackgroundResource(R.drawable.home_passcode_number_gray_bg_selector);
        digit0View.setImageResource(R.drawable.home_number_black_0);
        digit1View.setImageResource(R.drawable.home_number_black_1);
        digit2View.setImageResource(R.drawable.home_number_black_2);
        digit3View.setImageResource(R.drawable.home_number_black_3);
        digit4View.setImageResource(R.drawable.home_number_black_4);
        digit5View.setImageResource(R.drawable.home_number_black_5);
        digit6View.setImageResource(R.drawable.home_number_black_6);
        digit7View.setImageResource(R.drawable.home_number_black_7);
        digit8View.setImageResource(R.drawable.home_number_black_8);
        digit9View.setImageResource(R.drawable.home_number_black_9);
        deleteView.setImageResource(R.drawable.home_number_black_delete);
    }

    /**
     * Inflates on first call with a null parent and removes the top bar once; every view lookup in
     * this class goes through here.
     */
    public View getRootView() {
        if (container == null) {
            container = (ViewGroup) LayoutInflater.from(context).inflate(getKeyboardLayoutId(), null);
            removeTopBar();
        }
        return container;
    }

    /**
     * Reads the digits before clearing the stack, since the clear empties their source. It then
     * saves them through PasscodeManager, which updates both the cache and storage. Nothing
     * happens when no digits are held.
     */
    protected void commitPasscode() {
        if (!digitStack.isEmpty()) {
            String passcode = getEnteredPasscode();
            digitStack.clear();
            String savedPasscodeValue = PasscodeManager.getPasscode();
            PasscodeManager.savePasscode(passcode);
        }
    }

    /**
     * Joins the digits in push order, so pushing 5, 0, 9, 1 gives "5091".
     */
    protected String getEnteredPasscode() {
        final StringBuffer digits = new StringBuffer();
        for (final String digit : digitStack) {
            digits.append(digit);
        }
        return digits.toString();
    }

    protected TextView getHintTextView() {
        return (TextView) getRootView().findViewById(R.id.passcode_hint_text);
    }

    /**
     * Unchecks every box and empties the stack together, so the two start over in step.
     */
    protected void clearInput() {
        for (int index = 0; index < indicators.length; index++) {
            indicators[index].setChecked(false);
        }
        digitStack.clear();
    }

    /**
     * Plays the wrong-code vibration animation on the indicator row.
     */
    protected void shakeIndicators() {
        final View passwordIndicator = getRootView().findViewById(R.id.passcode_indicator_layout);
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.home_passcode_wrong_code_vibration);
        passwordIndicator.startAnimation(animation);
    }

    // ==========================================================================
    // Instance Template Methods
    // ==========================================================================
    protected abstract void onPasscodeComplete();

    /**
     * Posted from init and run once after construction.
     */
    protected abstract void onReady();

    /**
     * Called from init, before onInitialized and onReady.
     */
    protected abstract Drawable createBackground();

    /**
     * Delete pops one digit, and any other view is treated as a digit button whose tag holds its
     * digit. For example, with three digits held, a button tagged "7" checks the fourth box,
     * pushes 7 and calls onPasscodeComplete.
     */
    @Override
    public void onClick(final View view) {

        restoreWrongHint();

        if (view.getId() == R.id.home_number_del) {
            // The indicator step runs before the pop, and on an empty stack neither step changes
            // anything.
            updateIndicators(true);
            // 如果栈为空则什么事都不做.
            if (!digitStack.empty()) {
                digitStack.pop();
            }
        } else {
            updateIndicators(false);

            final String digit = (String) view.getTag();
            // An empty or missing tag pushes nothing, though the indicator step above has already
            // run.
            if (!TextUtils.isEmpty(digit)) {
                digitStack.push(digit);
            }
            // Equality with 4 means completion fires once for each time the stack is filled.
            if (digitStack.size() == 4) {
                onPasscodeComplete();
            }
        }
        return;
    }

}
