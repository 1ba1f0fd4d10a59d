/*
 * Builds a card-style dialog from a pad or phone layout, with an optional title, a text message or
 * custom view, and up to three buttons. All button clicks go through one shared listener, which
 * can dismiss the dialog before calling the matching DialogInterface.OnClickListener. The
 * constructor inflates the layout, finds its child views, can wrap the root in a
 * KeyboardAwareLayout, and fits the width to the screen. The chained setters fill in content and
 * make buttons visible. show() should follow the setters, because it calls layoutButtons, which
 * counts the visible buttons and measures their labels to choose the button bar's arrangement.
 */
package cn.norvavio.work.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.util.DeviceUtil;

/**
 * Dialog with custom view, title and up to three buttons at the bottom.
 */
public class CustomDialog extends Dialog implements KeyboardAwareLayout.OnConfigChangedListener {

    /**
     * Passed to setVisibilityAndTouch. modal keeps outside touches from cancelling the dialog, and
     * modeless_dismiss cancels it on an outside touch.
     */
    public enum TouchType {
        /**
         * 点击任何地方不取消对话框
         */
        modal, /**
         * 点击外部取消
         */
        modeless_dismiss,
    }
    
    private final static String className = CustomDialog.class.getName();
    
    private boolean isPad;
    private View rootView;
    private Context context;
    private LayoutInflater inflater;
    private TextView messageView;
    private View customView;
    private View backgroundView;
    private CardView cardView;
    private View titleContainer;
    private TextView titleView;
    private ScrollView contentScrollView;
    private ViewGroup contentLayout;
    private ViewGroup customPanel;
    private View cardContent;
    private ViewGroup customContainer;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private ViewGroup bottomLayout;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;

    /**
     * Created on the constructing thread, so its looper is that thread's looper. dismiss() runs
     * the real dismissal there, posting to it when called from another thread.
     */
    private final Handler handler = new Handler();

    /**
     * When true, a button click dismisses the dialog before its listener runs. When false, the
     * caller must dismiss it.
     */
    private boolean dismissOnClick = true;
    /**
     * When false, cancel and dismiss hide the soft keyboard for the focused view first. When true,
     * they leave the keyboard alone.
     */
    private boolean autoHideKeyboard = true;
    
    /**
     * Set only by the constructor. When true, the root sits inside keyboardLayout, which is
     * otherwise null.
     */
    private boolean wrapped;
    /**
     * Set together with wrapped. It decides whether show registers this dialog as the keyboard
     * layout's listener and whether dismiss removes it.
     */
    private boolean listenSizeChanges;
    private KeyboardAwareLayout keyboardLayout;

    /**
     * When true, layoutButtons uses the vertical bar without measuring any label.
     */
    private boolean forceVerticalButtons = false;
    
    /**
     * If the button text requires more width than this, the buttons will be
     * displayed in vertical in bottom.
     */
    private int twoButtonsWidthDp = 140;

    /**
     * If the button text requires more width than this, the buttons will be
     * displayed in vertical in bottom.
     */
    private int threeButtonsWidthDp = 90;

    /**
     * Identifies the clicked button by reference. rebindButtons swaps the fields to the views of
     * the vertical layout and gives them this same listener, so the comparison still works after a
     * relayout. A button with no listener still dismisses the dialog when dismissOnClick is set.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal is requested before the callback. When this runs off the handler's thread,
            // the dismissal is only posted and happens after the listener returns.
            if (dismissOnClick) {
                dismiss();
            }
            if (v == positiveButton && positiveListener != null) {
                positiveListener.onClick(CustomDialog.this,
                        DialogInterface.BUTTON_POSITIVE);
            } else if (v == negativeButton && negativeListener != null) {
                negativeListener.onClick(CustomDialog.this,
                        DialogInterface.BUTTON_NEGATIVE);
            } else if (v == neutralButton && neutralListener != null) {
                neutralListener.onClick(CustomDialog.this,
                        DialogInterface.BUTTON_NEUTRAL);
            }
        }
    };

    /**
     * @param context
     */
    public CustomDialog(Context context) {
        // Uses getThemeStyle for the theme, with no custom view and no wrapping.
        this(context, getThemeStyle(context));
    }

    /**
     * @param context
     * @param theme
     */
    public CustomDialog(Context context, int theme) {
        this(context, null, theme, false);
    }

    /**
     * @param context
     * @param theme
     */
    public CustomDialog(Context context, int theme, boolean wrapped) {
        this(context, null, theme, wrapped);
    }

    /**
     * 
     * @param context
     * @param customView
     * @param theme
     * @param wrapped
     */
    public CustomDialog(Context context, View customView, int theme,
            boolean wrapped) {
        this(context, customView, theme, wrapped, true);
    }

    /**
     * 
     * @param context
     * @param customView
     * @param theme
     * @param wrapped
     * @param show
     */
    public CustomDialog(Context context, View customView, int theme,
            boolean wrapped, boolean show) {
        // Main constructor, to which the others delegate. show=false only matters on pads, where
        // it leaves the root width as the layout gives it.
        super(context, theme);
        // Window styling is applied before the content view is set.
        CustomDialog.applyWindowFlags(this);
        inflater = LayoutInflater.from(context);
        this.context = context;
        isPad = DeviceUtil.isPad(context);
        // Pads get their own layout. On a full-screen device they also get a full-screen window
        // with the translucent status bar flag cleared.
        if (isPad) {
            rootView = inflater.inflate(
                    R.layout.pad_public_custom_dialog, null);

            if (DeviceUtil.isFullScreen(this.context)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            rootView = inflater.inflate(
                    R.layout.phone_public_kcustom_dialog, null);
        }
        // Later setters rely on these lookups, so each id is looked up in whichever layout was
        // inflated.
        backgroundView = rootView
                .findViewById(R.id.dialog_background);
        cardView = (CardView) rootView
                .findViewById(R.id.dialog_cardview);
        titleContainer = rootView
                .findViewById(R.id.custom_dialog_title);
        titleView = (TextView) rootView
                .findViewById(R.id.dialog_title);
        contentScrollView = (ScrollView) rootView
                .findViewById(R.id.dialog_scrollview);
        contentLayout = (ViewGroup) rootView
                .findViewById(R.id.dialog_content_layout);
        customPanel = (ViewGroup) rootView
                .findViewById(R.id.customPanel);
        cardContent = (ViewGroup) rootView
                .findViewById(R.id.custom_dialog_cardcontent);
        customContainer = (ViewGroup) rootView
                .findViewById(R.id.custom);
        bottomLayout = (ViewGroup) rootView
                .findViewById(R.id.dialog_bottom_layout);
        // Buttons are looked up inside bottomLayout, the same container that layoutButtons may
        // later clear and refill.
        positiveButton = (Button) bottomLayout
                .findViewById(R.id.dialog_button_positive);
        negativeButton = (Button) bottomLayout
                .findViewById(R.id.dialog_button_negative);
        neutralButton = (Button) bottomLayout
                .findViewById(R.id.dialog_button_neutral);

        // A null view leaves the content untouched.
        setCustomContent(customView);
        // A wrapped dialog puts the root inside a full-size, centered KeyboardAwareLayout, so
        // configuration changes reach onConfigChanged once the dialog is shown.
        if (wrapped) {
            this.wrapped = wrapped;
            this.listenSizeChanges = wrapped;
            keyboardLayout = new KeyboardAwareLayout(this.context);
            keyboardLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            keyboardLayout.setGravity(Gravity.CENTER);
            keyboardLayout.addView(rootView);
            super.setContentView(keyboardLayout);
        } else {
            super.setContentView(rootView);
        }
        // The dialog starts modal; setVisibilityAndTouch can change that.
        setCanceledOnTouchOutside(false);

        ((KCustomDialogParentLayout) rootView).setLimitHeight(true);

        // Target width in pixels, taken from the pad or phone dimension.
        int internalRootWidth = (int) context
                .getResources()
                .getDimension(
                        isPad ? R.dimen.pad_public_dialog_width
                                : R.dimen.phone_public_dialog_width);

        // Uses the shorter screen side, so the width fits in either orientation.
        float screenWidth = Math.min(DeviceUtil.getScreenWidth(context),
                DeviceUtil.getScreenHeight(context));
        // A dialog that is too wide shrinks to the screen, and the button thresholds shrink by the
        // same ratio. For example, a 600 px width on a 480 px screen gives a ratio of 0.8, so 140
        // dp becomes 112 and 90 dp becomes 72 once truncated to int.
        if (internalRootWidth > screenWidth) {
            float adjustRatio = screenWidth / internalRootWidth;
            twoButtonsWidthDp *= adjustRatio;
            threeButtonsWidthDp *= adjustRatio;
            internalRootWidth = (int) screenWidth;
        }

        // On phones the width is always applied; on pads it is applied only when show is true.
        if (!isPad || show) {
            rootView.getLayoutParams().width = internalRootWidth;
        }
    }

    /**
     * @param context
     * @param wrapped
     */
    public CustomDialog(Context context, boolean wrapped) {
        this(context, getThemeStyle(context), wrapped);
    }

    /**
     * @param context
     * @return
     */
    protected static int getThemeStyle(Context context) {
        return R.style.Custom_Dialog;
    }

    /**
     * Width in pixels of the unwrapped label, drawn with the button's paint. Null or GONE buttons
     * count as 0, while INVISIBLE ones are still measured.
     */
    private int measureButtonWidth(Button button) {
        return button == null || button.getVisibility() == View.GONE ? 0
                : (int) Layout.getDesiredWidth(button.getText().toString(), 0,
                        button.getText().length(), button.getPaint());
    }

    /**
     * Moves state from an old button to the view with the same id in container, such as a freshly
     * inflated vertical layout. It copies visibility, enabled state, text, text colors and tag,
     * and attaches the shared click listener. A visibility of -1 marks that there was no old
     * button. Empty text, or a null color or tag, leaves the new view's layout value in place.
     */
    private Button rebindButton(ViewGroup container, Button button,
            int newResourceId) {
        int visibility = -1;
        String text = null;
        ColorStateList textColor = null;
        Object tag = null;
        boolean enabled = button.isEnabled();

        if (button != null) {
            visibility = button.getVisibility();
            text = button.getText().toString();
            textColor = button.getTextColors();
            tag = button.getTag();
        }

        button = (Button) container.findViewById(newResourceId);
        button.setOnClickListener(buttonClickListener);
        if (visibility >= 0) {
            button.setVisibility(visibility);
        }
        button.setEnabled(enabled);
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        if (textColor != null) {
            button.setTextColor(textColor);
        }
        if (tag != null) {
            button.setTag(tag);
        }

        return button;
    }

    /**
     * @param dialog
     */
    public static void applyWindowFlags(Dialog dialog) {
        // Any exception from the style call is swallowed, so the dialog is still built.
        try {
            if (DeviceUtil.supportsWindowStyle()) {
                DeviceUtil.applyWindowStyle(dialog.getWindow(), dialog.getActionBar());
            }
        } catch (Exception e) {
        }
    }

    private static void requestFocusDelayed(final View view, int delay) {
        // Does nothing for a null view. Otherwise, after delay milliseconds it shows the soft
        // keyboard for the view and then gives it focus.
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceUtil.showSoftKeyboard(view);
                    view.requestFocus();
                }
            }, delay);
        }
    }

    /**
     * @param container
     */
    private void rebindButtons(ViewGroup container) {
        // Each field is replaced by the new view, so later setters and click matching use the new
        // buttons.
        positiveButton = rebindButton(container, positiveButton,
                R.id.dialog_button_positive);
        negativeButton = rebindButton(container, negativeButton,
                R.id.dialog_button_negative);
        neutralButton = rebindButton(container, neutralButton,
                R.id.dialog_button_neutral);
    }

    /**
     * @param context
     * @return
     */
    public static boolean isWideOrPortrait(Context context) {
        // True on any pad, and on a phone only in portrait. show uses it to decide whether to
        // restore focus after showing.
        return DeviceUtil.isPad(context)
                || (DeviceUtil.isPhone(context) && context.getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }
    
    /**
     * @param context
     * @return
     */
    public static boolean isPhonePortrait(Context context) {
        // Used by onConfigChanged to restore the keyboard only on phones in portrait.
        return DeviceUtil.isPhone(context) && context.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Calls the framework dismissal and swallows any exception it throws.
     */
    private void dismissDialog() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * @param resid
     * @param listener
     * @return
     */
    public CustomDialog setPositiveButton(int resid,
            DialogInterface.OnClickListener listener) {
        // A color of 0 keeps the layout's text color.
        return setPositiveButton(context.getString(resid), 0, listener);
    }

    /**
     * @param view
     * @return
     */
    public CustomDialog setCustomContent(View view) {
        // A TextView replaces whatever is in the scrollable content area and gets the dialog's
        // message size and gray color. Any other view is appended to the custom panel, and the
        // scroll area is hidden if it holds nothing. customView is always updated, so
        // getCustomView returns the last view passed, including null.
        customView = view;
        if (customView != null) {
            if (customView instanceof TextView) {
                ((TextView) customView)
                        .setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                context.getResources()
                                        .getDimension(
                                                R.dimen.phone_public_dialog_message_fontsize));
                ((TextView) customView)
                        .setTextColor(context
                                .getResources()
                                .getColor(
                                        R.color.phone_public_dialog_gray_text_color));
                contentScrollView.setVisibility(View.VISIBLE);
                customView.requestLayout();
                contentLayout.removeAllViews();
                contentLayout.addView(customView);
            } else {
                customPanel.setVisibility(View.VISIBLE);
                // Views are appended, not replaced, so repeated calls stack views in the custom
                // panel.
                customContainer.addView(view);
                if (contentLayout.getChildCount() <= 0) {
                    contentScrollView.setVisibility(View.GONE);
                }
            }
        }
        return this;
    }

    /**
     * @param message
     * @return
     */
    public CustomDialog setMessage(String message) {
        return setMessage(message, Gravity.LEFT);
    }

    /**
     * 
     * @param message
     * @param gravity
     * @return
     */
    public CustomDialog setMessage(String message, int gravity) {
        // The message view is created once and reused, so gravity comes only from the first call;
        // later calls change just the text.
        if (messageView == null) {
            messageView = new TextView(context);
            messageView.setGravity(gravity);
        }
        messageView.setText(message);
        // Takes the TextView branch, which clears the content area and re-adds the same view.
        return setCustomContent(messageView);
    }

    /**
     * @param text
     * @param textColor
     * @param listener
     * @return
     */
    public CustomDialog setPositiveButton(String text, int textColor,
            DialogInterface.OnClickListener listener) {
        // Calling a button setter is what makes both the bar and that button visible.
        // layoutButtons later counts only the visible buttons.
        positiveButton.setText(text);
        if (textColor != 0) {
            positiveButton.setTextColor(textColor);
        }
        positiveButton.setOnClickListener(buttonClickListener);
        positiveListener = listener;
        bottomLayout.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param text
     * @param listener
     * @return
     */
    public CustomDialog setPositiveButton(String text,
            DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, 0, listener);
    }

    /**
     * Removes the bottom padding of the card content.
     */
    public void trimContentPadding() {
        // Keeps the left, top and right padding.
        cardContent.setPadding(cardContent.getPaddingLeft(),
                cardContent.getPaddingTop(), cardContent.getPaddingRight(), 0);
    }

    /**
     * @param enable
     */
    public void setPositiveEnabled(boolean enable) {
        positiveButton.setEnabled(enable);
        // A disabled button is drawn at half opacity.
        float alphaValue = enable ? 1.0F : 0.5F;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            positiveButton.setAlpha(alphaValue);
        } else {
            // Before Honeycomb there is no View.setAlpha, so a zero-length AlphaAnimation that
            // fills after holds the same alpha instead.
            AlphaAnimation alpha = new AlphaAnimation(alphaValue, alphaValue);
            alpha.setDuration(0);
            alpha.setFillBefore(false);
            alpha.setFillAfter(true);
            positiveButton.startAnimation(alpha);
        }
    }

    /**
     * 
     * @param titleVisible
     * @param buttonsVisible
     * @param touchType
     */
    public void setVisibilityAndTouch(boolean titleVisible,
            boolean buttonsVisible, TouchType touchType) {
        Window w = getWindow();
        android.view.WindowManager.LayoutParams lp = w.getAttributes();

        // Hiding the bar does not hide the individual buttons, so they still count in
        // layoutButtons.
        titleContainer.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        bottomLayout.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);

        switch (touchType) {
            case modal:
                setCanceledOnTouchOutside(false);
                break;
            case modeless_dismiss:
                setCanceledOnTouchOutside(true);
                break;
        }

        w.setAttributes(lp);
    }

    /**
     * 设置取消按钮
     * 
     * @param resid
     * @param listener
     * @return
     */
    public CustomDialog setNegativeButton(int resid,
            DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getString(resid), 0, listener);
    }

    public CustomDialog setTitleText(String text) {
        return setTitleText(text, Gravity.LEFT);
    }

    public CustomDialog setTitleText(String text, int gravity) {
        titleView.setText(text);
        titleView.setGravity(gravity);
        // Setting a title makes the title area visible.
        titleContainer.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 设置取消按钮
     * 
     * @param text
     * @param textColor
     * @param listener
     * @return
     */
    public CustomDialog setNegativeButton(String text, int textColor,
            DialogInterface.OnClickListener listener) {
        // Same steps as the positive setter, applied to the negative slot; a textColor of 0 keeps
        // the layout color.
        negativeButton.setText(text);
        if (textColor != 0) {
            negativeButton.setTextColor(textColor);
        }
        negativeListener = listener;
        negativeButton.setOnClickListener(buttonClickListener);
        bottomLayout.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param text
     * @param listener
     * @return
     */
    public CustomDialog setNeutralButton(String text,
            DialogInterface.OnClickListener listener) {
        return setNeutralButton(text, 0, listener);
    }

    /**
     * Removes all padding of the card content.
     */
    public void clearContentPadding() {
        cardContent.setPadding(0, 0, 0, 0);
    }

    /**
     * 
     * @param dismissOnClick
     */
    public void setDismissOnClick(boolean dismissOnClick) {
        // With false, buttons only call their listeners.
        this.dismissOnClick = dismissOnClick;
    }

    /**
     * @return
     */
    public View getCustomView() {
        // The last view passed to setCustomContent, which may be the internal message TextView.
        return customView;
    }

    /**
     * @param resid
     * @return
     */
    public CustomDialog setMessage(int resid) {
        return setMessage(context.getResources().getString(resid),
                Gravity.LEFT);
    }

    public CustomDialog setNeutralButton(int resId,
            DialogInterface.OnClickListener listener) {
        return setNeutralButton(context.getString(resId), listener);
    }

    /**
     * @param text
     * @param textColor
     * @param listener
     * @return
     */
    public CustomDialog setNeutralButton(String text, int textColor,
            DialogInterface.OnClickListener listener) {
        neutralButton.setText(text);
        if (textColor != 0) {
            neutralButton.setTextColor(textColor);
        }
        neutralListener = listener;
        neutralButton.setOnClickListener(buttonClickListener);
        bottomLayout.setVisibility(View.VISIBLE);
        neutralButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param enable
     */
    public void setAutoHideKeyboard(boolean enable) {
        // Also calls show(), so changing this setting displays the dialog.
        autoHideKeyboard = enable;
        show();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Dialog#cancel()
     */
    @Override
    public void cancel() {
        // keyboardLayout exists only for wrapped dialogs. Its listener is removed while the dialog
        // is still showing, so no configuration callback reaches a cancelled dialog.
        if (wrapped && isShowing()) {
            keyboardLayout.setOnSizeChangedListener(null);
        }

        if (!autoHideKeyboard) {
            DeviceUtil.hideSoftKeyboard(getCurrentFocus());
        }

        // Exceptions from the framework cancel are swallowed.
        try {
            super.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * @param layoutResId
     * @return
     */
    public CustomDialog setCustomContent(int layoutResId) {
        // Inflated with a null parent, so layout attributes on the XML root are not applied.
        return setCustomContent(inflater.inflate(layoutResId, null));
    }

    /**
     * 
     */
    public void layoutButtons() {

        boolean vertical = false;
        // Counts the visible buttons; a null button counts as none.
        int buttons = ((negativeButton != null && negativeButton
                .getVisibility() == View.VISIBLE) ? 1 : 0)
                + ((positiveButton != null && positiveButton.getVisibility() == View.VISIBLE) ? 1
                        : 0)
                + ((neutralButton != null && neutralButton.getVisibility() == View.VISIBLE) ? 1
                        : 0);

        // Per-button label limit in dp: 140 for one or two buttons, 90 for three.
        int calculatedButtonWidth = twoButtonsWidthDp;
        if (buttons == 3) {
            calculatedButtonWidth = threeButtonsWidthDp;
        }

        // Converted to pixels. For example, two buttons at density 2 give 280 px, and a label
        // measuring 300 px would then force the vertical bar.
        float maxButtonLabelWidth = calculatedButtonWidth
                * DeviceUtil.getDensity(context);

        if (!forceVerticalButtons) {
            if (buttons > 1) {
                // A single button never goes vertical. Any one label over the limit switches all
                // the buttons.
                vertical = (measureButtonWidth(negativeButton) > maxButtonLabelWidth
                        || measureButtonWidth(positiveButton) > maxButtonLabelWidth || measureButtonWidth(neutralButton) > maxButtonLabelWidth);
            }
        } else {
            vertical = forceVerticalButtons;
        }

        if (vertical) {
            // The current bar is discarded and the vertical layout is inflated into the same
            // container, after which the button fields point to its views. This happens on every
            // show that chooses vertical.
            bottomLayout.removeAllViews();
            inflater.inflate(
                    R.layout.phone_public_custom_dialog_bottom_layout_vertical,
                    bottomLayout);
            rebindButtons(bottomLayout);
        } else if (buttons == 1) {
            Button button = null;
            if (negativeButton != null
                    && negativeButton.getVisibility() == View.VISIBLE) {
                button = negativeButton;
            } else if (positiveButton != null
                    && positiveButton.getVisibility() == View.VISIBLE) {
                button = positiveButton;
            } else if (neutralButton != null
                    && neutralButton.getVisibility() == View.VISIBLE) {
                button = neutralButton;
            }
            if (button != null) {
                ViewGroup.LayoutParams lp = button.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                button.setGravity(Gravity.CENTER);
                // The positive button sits in its own FrameLayout, which is stretched as well.
                if (button == positiveButton) {
                    View fl = (FrameLayout) bottomLayout
                            .findViewById(R.id.dialog_button_positive_layout);
                    lp = fl.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Dialog#dismiss()
     */
    @Override
    public void dismiss() {
        // The size listener is removed only when it could have been registered: the dialog is
        // wrapped, listening and showing.
        if (wrapped && listenSizeChanges && isShowing()) {
            keyboardLayout.setOnSizeChangedListener(null);
        }

        if (!autoHideKeyboard) {
            DeviceUtil.hideSoftKeyboard(getCurrentFocus());
        }

        // On the handler's thread the dialog is dismissed now. Otherwise the dismissal is posted
        // and happens later on that thread.
        if (Looper.myLooper() == handler.getLooper()) {
            dismissDialog();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        // Returns false without calling the superclass, so keyboard shortcuts are not dispatched
        // through this dialog.
        return false;
    }

    /**
     * @param resId
     * @return
     */
    public CustomDialog setTitleText(int resId) {
        return setTitleText(context.getString(resId), Gravity.LEFT);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * KeyboardAwareLayout.OnConfigChangedListener#onConfigChanged()
     */
    @Override
    public void onConfigChanged() {
        // Called by keyboardLayout on a configuration change while this dialog is registered. On a
        // phone in portrait, with the keyboard last seen hidden, the focused view's keyboard is
        // reset and then shown again with focus 100 ms later.
        if (isShowing() && !keyboardLayout.isKeyboardVisible()
                && isPhonePortrait(context)) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                DeviceUtil.resetSoftKeyboard(currentFocus);
                requestFocusDelayed(currentFocus, 100);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Dialog#onSearchRequested()
     */
    @Override
    public boolean onSearchRequested() {
        // Returning false stops a search request from this dialog.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Dialog#show()
     */
    @Override
    public void show() {
        try {
            // If the framework show throws, the method returns before registering the listener or
            // laying out the buttons.
            super.show();
        } catch (Exception e) {
            return;
        }
        if (wrapped && listenSizeChanges) {
            keyboardLayout.setOnSizeChangedListener(this);
            // Restores focus after 300 ms on pads and portrait phones. A null current focus is
            // ignored by requestFocusDelayed.
            if (isWideOrPortrait(context)) {
                requestFocusDelayed(getCurrentFocus(), 300);
            }
        }
        // Runs after the setters, so their visibility changes decide the bar layout.
        layoutButtons();
    }
}
