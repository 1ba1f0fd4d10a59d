/*
 * Builds a card-style dialog from a pad or phone layout chosen at construction, filled in through
 * chained setters for title, message or custom view and up to three buttons before show() is
 * called. Every button click goes through one shared listener, which may dismiss first and then
 * calls the listener registered for that button. A static list holds the dialogs that are showing:
 * show adds to it, dismiss and cancel remove from it, and getTopDialog, dismissAll and cancelAll
 * read it. With the old-style flag the root view sits inside a SizeChangedLayout, whose
 * configuration callback brings back the soft keyboard for the top dialog. At show time the button
 * row switches to a vertical layout if any label is too wide. The nested SimpleCustomDialog shares
 * the static list and keyboard helpers but takes its content through setContentView.
 */
package cn.norvavio.moffice.other;

import android.annotation.SuppressLint;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norvavio.moffice.util.LogUtil;

import java.util.ArrayList;
import java.util.Vector;

public class CustomDialog2 extends HostEventDialog implements SizeChangedLayout.OnSizeChangedListener {
    private static final String TAG = CustomDialog2.class.getName();
    /**
     * Shared by every CustomDialog2 and SimpleCustomDialog instance; it is created lazily on the
     * first add, and the last element counts as the top dialog.
     */
    private static Vector<HostEventDialog> activeDialogs;
    private Button hotButton;
    private Button negativeButton;
    private android.content.DialogInterface.OnClickListener negativeListener;
    private Button neutralButton;
    private android.content.DialogInterface.OnClickListener neutralListener;
    private Button positiveButton;
    private android.content.DialogInterface.OnClickListener positiveListener;
    private View customView;
    private final Handler handler;
    private View rootView;
    /**
     * When true, which is the constructor default, any button click dismisses the dialog before
     * its listener runs.
     */
    private boolean dismissOnButtonClick;
    /**
     * When true, show() adds this dialog to the static list and dismiss/cancel remove it;
     * disableShownTracking() turns it off.
     */
    private boolean trackShown;
    private boolean useSizeListener;
    private boolean useWrapperLayout;
    /**
     * The soft keyboard is hidden on dismiss or cancel only when this is false; the constructor
     * sets it to true.
     */
    private boolean clearFocusOnDismiss;
    private boolean forceVerticalButtons;
    private LayoutInflater inflater;
    private ResourceHelper resourceHelper;
    private Context dialogContext;
    private boolean isPad;
    private View backgroundView;
    private CardView cardView;
    /**
     * Base sizes that adjustButtonLayout multiplies by screen density to get the widest allowed
     * label; the constructor scales them down on small screens.
     */
    private int buttonMinWidth;
    private int buttonMinHeight;
    private View titleContainer;
    private TextView titleView;
    private ScrollView scrollView;
    private ViewGroup contentLayout;
    private ViewGroup customPanel;
    private View cardContent;
    private ViewGroup customContainer;
    private ViewGroup bottomLayout;
    private TextView messageView;
    /**
     * The dismiss runs before the callback, so the listener sees a dialog that is already leaving
     * the shown list; the button is matched by identity against the current fields, which
     * setupButtons may have replaced with views from the vertical layout.
     */
    private android.view.View.OnClickListener buttonClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CustomDialog2.this.dismissOnButtonClick) {
                CustomDialog2.this.dismiss();
            }
            // A button whose listener is null still dismisses (when enabled) but calls nothing.
            if (v == CustomDialog2.this.positiveButton && CustomDialog2.this.positiveListener != null) {
                CustomDialog2.this.positiveListener.onClick(CustomDialog2.this, DialogInterface.BUTTON_POSITIVE);
            } else if (v == CustomDialog2.this.negativeButton && CustomDialog2.this.negativeListener != null) {
                CustomDialog2.this.negativeListener.onClick(CustomDialog2.this, DialogInterface.BUTTON_NEGATIVE);
            } else if (v == CustomDialog2.this.neutralButton && CustomDialog2.this.neutralListener != null) {
                CustomDialog2.this.neutralListener.onClick(CustomDialog2.this, DialogInterface.BUTTON_NEUTRAL);
            }
        }
    };
    private SizeChangedLayout sizeChangedLayout;

    /**
     * The context argument is not used; the style comes from the shared resource resolver by name.
     */
    protected static int getDefaultStyle(Context context) {
        return EnvConfig.getResolver().getStyleId("Custom_Dialog");
    }

    public CustomDialog2(Context context) {
        this(context, getDefaultStyle(context));
    }

    public CustomDialog2(Context context, int theme) {
        this(context, null, theme, false);
    }

    public CustomDialog2(Context context, View view, int theme, boolean useOldStyle) {
        this(context, view, theme, useOldStyle, true);
    }

    /**
     * bChangeDialogWidth only matters on pads, where it decides whether the computed width is
     * forced onto the root; phones always get it.
     */
    public CustomDialog2(Context context, View view, int theme, boolean useOldStyle, boolean bChangeDialogWidth) {
        super(context, theme);
        // The handler is bound to the looper of the thread running the constructor, and dismiss()
        // later uses it to do the real dismiss on that thread.
        this.handler = new Handler();
        this.dismissOnButtonClick = true;
        this.trackShown = true;
        this.clearFocusOnDismiss = true;
        this.forceVerticalButtons = false;
        this.resourceHelper = EnvConfig.getResolver();
        this.buttonMinWidth = 140;
        this.buttonMinHeight = 90;
        hideMeizuNavigationBar(this);
        ResourceHelper resolver = EnvConfig.getResolver();
        this.inflater = LayoutInflater.from(context);
        this.dialogContext = context;
        this.isPad = DeviceUtil.isPad(this.dialogContext);
        // Pads inflate their own layout and, in full-screen mode, copy the full-screen window
        // flags.
        if (this.isPad) {
            this.rootView = this.inflater.inflate(resolver.getLayoutId("pad_public_custom_dialog"), null);
            if (DeviceUtil.isFullScreenMode(this.dialogContext)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        } else {
            this.rootView = this.inflater.inflate(resolver.getLayoutId("phone_public_custom_dialog"), null);
        }
        // All later setters and adjustButtonLayout work on these views, so the layout must contain
        // every one of these ids; the buttons are looked up inside the bottom layout.
        this.backgroundView = this.rootView.findViewById(resolver.getViewId("dialog_background"));
        this.cardView = (CardView) this.rootView.findViewById(resolver.getViewId("dialog_cardview"));
        this.titleContainer = this.rootView.findViewById(resolver.getViewId("custom_dialog_title"));
        this.titleView = (TextView) this.rootView.findViewById(resolver.getViewId("dialog_title"));
        this.scrollView = (ScrollView) this.rootView.findViewById(resolver.getViewId("dialog_scrollview"));
        this.contentLayout = (ViewGroup) this.rootView.findViewById(resolver.getViewId("dialog_content_layout"));
        this.customPanel = (ViewGroup) this.rootView.findViewById(resolver.getViewId("customPanel"));
        this.cardContent = (ViewGroup) this.rootView.findViewById(resolver.getViewId("custom_dialog_cardcontent"));
        this.customContainer = (ViewGroup) this.rootView.findViewById(resolver.getViewId("custom"));
        this.bottomLayout = (ViewGroup) this.rootView.findViewById(resolver.getViewId("dialog_bottom_layout"));
        this.positiveButton = (Button) this.bottomLayout.findViewById(resolver.getViewId("dialog_button_positive"));
        this.negativeButton = (Button) this.bottomLayout.findViewById(resolver.getViewId("dialog_button_negative"));
        this.neutralButton = (Button) this.bottomLayout.findViewById(resolver.getViewId("dialog_button_neutral"));
        this.hotButton = (Button) this.bottomLayout.findViewById(resolver.getViewId("dialog_bottom_hotbtn"));
        // The constructor's view (often null) goes through the same path as later setView calls,
        // so a TextView becomes the scrolling message and anything else goes into the custom
        // panel.
        setView(view);
        // Old style wraps the root in a full-size, centred SizeChangedLayout so size and
        // configuration changes can be seen; the listener itself is attached only in show().
        if (useOldStyle) {
            this.useSizeListener = useOldStyle;
            this.useWrapperLayout = useOldStyle;
            this.sizeChangedLayout = new SizeChangedLayout(this.dialogContext);
            this.sizeChangedLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.sizeChangedLayout.setGravity(Gravity.CENTER);
            this.sizeChangedLayout.addView(this.rootView);
            super.setContentView(this.sizeChangedLayout);
        } else {
            super.setContentView(this.rootView);
        }
        setCanceledOnTouchOutside(true);
        ((CustomDialogParentLayout) this.rootView).setLimitHeight(true);
        // The dialog width comes from a dimension resource, capped at the shorter display side,
        // and the button thresholds shrink by the same ratio; for example width 600 with a 480
        // short side gives rate 0.8, buttonMinWidth 112, buttonMinHeight 72, and width 480.
        int confirmDialogWidth = resolver.getDimensionPixelSize(resolver.getDimenId(this.isPad ? "pad_public_dialog_width" : "phone_public_dialog_width"));
        float minSize = Math.min(DeviceUtil.getDisplayWidth(context), DeviceUtil.getDisplayHeight(context));
        if (((float) confirmDialogWidth) > minSize) {
            float rate = minSize / ((float) confirmDialogWidth);
            this.buttonMinWidth = (int) (((float) this.buttonMinWidth) * rate);
            this.buttonMinHeight = (int) (((float) this.buttonMinHeight) * rate);
            confirmDialogWidth = (int) minSize;
        }
        // The root's layout parameters are read only after the content-view call above has
        // attached it, because a view inflated with a null parent has none of its own.
        if (!this.isPad || bChangeDialogWidth) {
            this.rootView.getLayoutParams().width = confirmDialogWidth;
        }
    }

    /**
     * The int-resource overload returns void rather than the dialog, so it cannot be chained, and
     * it uses the default gravity value 3.
     */
    public void setTitle(int resId) {
        setTitle(this.dialogContext.getString(resId), 3);
    }

    public CustomDialog2 setTitle(String title) {
        return setTitle(title, 3);
    }

    /**
     * Setting any title makes the title container visible; nothing here hides it again.
     */
    public CustomDialog2 setTitle(String title, int gravity) {
        this.titleView.setText(title);
        this.titleView.setGravity(gravity);
        this.titleContainer.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog2 setMessage(int resId) {
        return setMessage(this.dialogContext.getResources().getString(resId), 3);
    }

    public CustomDialog2 setMessage(String message) {
        return setMessage(message, 3);
    }

    /**
     * A TextView is restyled with the dialog's message font size and colour and replaces whatever
     * was in the scrolling content area; any other view is appended to the custom container, and
     * the scroll area is hidden if it holds no message.
     */
    public CustomDialog2 setView(View view) {
        this.customView = view;
        if (this.customView != null) {
            if (this.customView instanceof TextView) {
                ((TextView) this.customView).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) this.resourceHelper.getDimensionPixelSize(this.resourceHelper.getDimenId("phone_public_dialog_message_fontsize")));
                ((TextView) this.customView).setTextColor(this.resourceHelper.getColor(this.resourceHelper.getColorId("phone_public_dialog_gray_text_color")));
                this.scrollView.setVisibility(View.VISIBLE);
                this.customView.requestLayout();
                // Removing the existing children first means repeated setMessage calls do not
                // stack copies of the message view.
                this.contentLayout.removeAllViews();
                this.contentLayout.addView(this.customView);
            } else {
                this.customPanel.setVisibility(View.VISIBLE);
                this.customContainer.addView(view);
                // If a message was set earlier the scroll area stays visible, so a message and a
                // custom view can be shown together.
                if (this.contentLayout.getChildCount() <= 0) {
                    this.scrollView.setVisibility(View.GONE);
                }
            }
        }
        return this;
    }

    /**
     * Unlike the one-argument form, a TextView here is appended to the content area without
     * clearing it first; for other views, a WRAP_CONTENT width in params also shrinks both the
     * panel and its container to wrap content.
     */
    public CustomDialog2 setView(View view, ViewGroup.LayoutParams params) {
        this.customView = view;
        if (this.customView != null) {
            if (this.customView instanceof TextView) {
                this.scrollView.setVisibility(View.VISIBLE);
                ((TextView) this.customView).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) this.resourceHelper.getDimensionPixelSize(this.resourceHelper.getDimenId("phone_public_dialog_message_fontsize")));
                ((TextView) this.customView).setTextColor(this.resourceHelper.getColor(this.resourceHelper.getColorId("phone_public_dialog_gray_text_color")));
                this.customView.requestLayout();
                this.contentLayout.addView(this.customView);
            } else {
                this.customPanel.setVisibility(View.VISIBLE);
                if (params.width == android.view.ViewGroup.LayoutParams.WRAP_CONTENT) {
                    this.customPanel.getLayoutParams().width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                    this.customContainer.getLayoutParams().width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                this.customContainer.addView(view, params);
                if (this.contentLayout.getChildCount() <= 0) {
                    this.scrollView.setVisibility(View.GONE);
                }
            }
        }
        return this;
    }

    /**
     * One TextView is reused across calls, and gravity is applied only when it is first created,
     * so later gravity arguments have no effect; the text then goes through setView, which swaps
     * it into the content area.
     */
    public CustomDialog2 setMessage(String message, int gravity) {
        if (this.messageView == null) {
            this.messageView = new TextView(this.dialogContext);
            this.messageView.setGravity(gravity);
        }
        this.messageView.setText(message);
        return setView(this.messageView);
    }

    /**
     * This clears all padding on the custom panel, the container for non-TextView content.
     */
    public CustomDialog2 clearMessagePadding() {
        this.customPanel.setPadding(0, 0, 0, 0);
        return this;
    }

    public void removeCardContentTopPadding() {
        this.cardContent.setPadding(this.cardContent.getPaddingLeft(), 0, this.cardContent.getPaddingRight(), this.cardContent.getPaddingBottom());
    }

    public void removeCardContentBottomPadding() {
        this.cardContent.setPadding(this.cardContent.getPaddingLeft(), this.cardContent.getPaddingTop(), this.cardContent.getPaddingRight(), 0);
    }

    public CustomDialog2 setPositiveButton(int resId, android.content.DialogInterface.OnClickListener listener) {
        return setPositiveButton(this.dialogContext.getString(resId), 0, listener);
    }

    public CustomDialog2 setPositiveButton(String text, android.content.DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, 0, listener);
    }

    /**
     * A textColor of 0 keeps the layout's colour. Each setter shows both the bottom row and its
     * button, and that visibility is what adjustButtonLayout counts at show time.
     */
    public CustomDialog2 setPositiveButton(String text, int textColor, android.content.DialogInterface.OnClickListener listener) {
        this.positiveButton.setText(text);
        if (textColor != 0) {
            this.positiveButton.setTextColor(textColor);
        }
        this.positiveButton.setOnClickListener(this.buttonClickListener);
        this.positiveListener = listener;
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog2 setNegativeButton(int resId, android.content.DialogInterface.OnClickListener listener) {
        return setNegativeButton(this.dialogContext.getString(resId), 0, listener);
    }

    public CustomDialog2 setNegativeButton(String text, android.content.DialogInterface.OnClickListener listener) {
        return setNegativeButton(text, 0, listener);
    }

    public CustomDialog2 setNegativeButton(String text, int textColor, android.content.DialogInterface.OnClickListener listener) {
        this.negativeButton.setText(text);
        if (textColor != 0) {
            this.negativeButton.setTextColor(textColor);
        }
        this.negativeListener = listener;
        this.negativeButton.setOnClickListener(this.buttonClickListener);
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog2 setNeutralButton(int resId, android.content.DialogInterface.OnClickListener listener) {
        return setNeutralButton(this.dialogContext.getString(resId), 0, listener);
    }

    public CustomDialog2 setNeutralButton(String text, int textColor, android.content.DialogInterface.OnClickListener listener) {
        this.neutralButton.setText(text);
        if (textColor != 0) {
            this.neutralButton.setTextColor(textColor);
        }
        this.neutralListener = listener;
        this.neutralButton.setOnClickListener(this.buttonClickListener);
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.neutralButton.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public void attachHost() {
        // Runs from SizeChangedLayout after a configuration change, and only for the dialog on top
        // of the static list; it resets the keyboard on the focused view and asks for it again 100
        // ms later.
        boolean isTop = this == getTopDialog();
        // sizeChangedLayout exists only for old-style dialogs, which are also the only ones that
        // register this listener in show().
        if (isTop && isShowing() && !this.sizeChangedLayout.isKeyboardShown() && isPhonePortrait(this.dialogContext)) {
            View focus = getCurrentFocus();
            if (focus != null) {
                DeviceUtil.resetSoftKeyboard(focus);
                requestFocusDelayed(focus, 100);
            }
        }
    }

    /**
     * Posts to the view's own queue, so the keyboard and focus request happen after the delay on
     * the UI thread; a null view does nothing.
     */
    private static void requestFocusDelayed(final View focus, int delay) {
        if (focus != null) {
            focus.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceUtil.showSoftKeyboard(focus);
                    focus.requestFocus();
                }
            }, (long) delay);
        }
    }

    public static boolean isPhonePortrait(Context context) {
        if (!DeviceUtil.isPhone(context) || context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return true;
    }

    /**
     * Pads give true; any other phone returns whether it is in portrait, and a device that is
     * neither gives false.
     */
    public static boolean isPadOrLandscape(Context context) {
        if (DeviceUtil.isPad(context)) {
            return true;
        }
        if (DeviceUtil.isPhone(context)) {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        } else {
            return false;
        }
    }

    /**
     * The contains check keeps a dialog shown twice from being listed twice, which would leave a
     * stale entry after one removal.
     */
    private static void addToShownList(HostEventDialog dialog) {
        if (activeDialogs == null) {
            activeDialogs = new Vector<HostEventDialog>();
        }
        if (!activeDialogs.contains(dialog)) {
            activeDialogs.add(dialog);
        }
    }

    private static void removeFromShownList(HostEventDialog dialog) {
        activeDialogs.remove(dialog);
    }

    public static void dismissAll() {
        if (activeDialogs != null) {
            // The loop runs over a copy because each dismiss calls removeFromShownList, which
            // would otherwise change the Vector while it is being iterated.
            for (HostEventDialog d : new ArrayList<HostEventDialog>(activeDialogs)) {
                if (d != null && d.isShowing()) {
                    if (d.getCurrentFocus() != null) {
                        DeviceUtil.hideSoftKeyboard(d.getCurrentFocus());
                    }
                    try {
                        // Dialogs whose interceptEnabled is false stay open, but the clear below
                        // still drops them from the list; errors from one dialog are swallowed so
                        // the rest are still handled.
                        if (d.interceptEnabled) {
                            d.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            activeDialogs.clear();
        }
    }

    /**
     * Same as dismissAll but calls cancel(), so any cancel listeners on the dialogs fire.
     */
    public static void cancelAll() {
        if (activeDialogs != null) {
            for (HostEventDialog d : new ArrayList<HostEventDialog>(activeDialogs)) {
                if (d != null && d.isShowing()) {
                    if (d.getCurrentFocus() != null) {
                        DeviceUtil.hideSoftKeyboard(d.getCurrentFocus());
                    }
                    try {
                        if (d.interceptEnabled) {
                            d.cancel();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            activeDialogs.clear();
        }
    }

    /**
     * Returns the dialog most recently added and still listed, or null when none is tracked.
     */
    public static Dialog getTopDialog() {
        return (activeDialogs == null || activeDialogs.size() <= 0) ? null : (Dialog) activeDialogs.get(activeDialogs.size() - 1);
    }

    /**
     * Unlike dismiss(), this calls super.cancel() directly on the calling thread, and it removes
     * the size listener when only useSizeListener is set.
     */
    @Override
    public void cancel() {
        if (this.trackShown && isShowing()) {
            removeFromShownList(this);
        }
        if (this.useSizeListener && isShowing()) {
            this.sizeChangedLayout.setOnSizeChangedListener(null);
        }
        if (!this.clearFocusOnDismiss) {
            DeviceUtil.hideSoftKeyboard(getCurrentFocus());
        }
        try {
            super.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * List removal and listener cleanup happen right away on the calling thread, but the window
     * dismiss is posted to the handler's looper when the caller is on another thread.
     */
    @Override
    public void dismiss() {
        if (this.trackShown && isShowing()) {
            removeFromShownList(this);
        }
        if (this.useSizeListener && this.useWrapperLayout && isShowing()) {
            this.sizeChangedLayout.setOnSizeChangedListener(null);
        }
        if (!this.clearFocusOnDismiss) {
            DeviceUtil.hideSoftKeyboard(getCurrentFocus());
        }
        if (Looper.myLooper() == this.handler.getLooper()) {
            resolveHost();
        } else {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    CustomDialog2.this.resolveHost();
                }
            });
        }
    }

    /**
     * Exceptions from the platform dismiss (for example after the window is gone) are swallowed so
     * callers never see them.
     */
    private void resolveHost() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return false;
    }

    /**
     * If the platform show throws, the method returns early, so the dialog is neither tracked nor
     * has its buttons laid out.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            return;
        }
        // Registers for configuration callbacks, and on pads or in the orientation
        // isPadOrLandscape accepts, reopens the keyboard on the focused view 300 ms after showing.
        if (this.useSizeListener && this.useWrapperLayout) {
            this.sizeChangedLayout.setOnSizeChangedListener(this);
            if (isPadOrLandscape(this.dialogContext)) {
                requestFocusDelayed(getCurrentFocus(), 300);
            }
        }
        // On TV the positive button gets focus first; the button fields are set in the
        // constructor, so the later branches run only if a lookup returned null.
        if (VersionManager.isTv()) {
            if (this.positiveButton != null) {
                this.positiveButton.requestFocus();
            } else if (this.negativeButton != null) {
                this.negativeButton.requestFocus();
            } else if (this.neutralButton != null) {
                this.neutralButton.requestFocus();
            }
        }
        // Tracking happens after the show has succeeded, so getTopDialog only sees windows that
        // were actually shown.
        if (this.trackShown) {
            addToShownList(this);
        }
        // Runs last so the visibility set by the button setters is final before buttons are
        // counted and measured.
        adjustButtonLayout();
    }

    public void disableShownTracking() {
        this.trackShown = false;
    }

    /**
     * Copies visibility, enabled state, non-empty text, text colours and tag from the old button
     * to the button with the same id in the newly inflated layout, and wires it to the shared
     * click listener.
     */
    private Button setupButton(ViewGroup parent, Button buttonToClone, String resIdName) {
        boolean isEnabled = buttonToClone.isEnabled();
        int oldVisibility = -1;
        String oldText = null;
        ColorStateList oldColor = null;
        Object tag = null;
        if (buttonToClone != null) {
            oldVisibility = buttonToClone.getVisibility();
            oldText = buttonToClone.getText().toString();
            oldColor = buttonToClone.getTextColors();
            tag = buttonToClone.getTag();
        }
        Button newButton = (Button) parent.findViewById(this.resourceHelper.getViewId(resIdName));
        newButton.setOnClickListener(this.buttonClickListener);
        // -1 marks no old button, which keeps the new button's own visibility.
        if (oldVisibility >= 0) {
            newButton.setVisibility(oldVisibility);
        }
        newButton.setEnabled(isEnabled);
        if (!TextUtils.isEmpty(oldText)) {
            newButton.setText(oldText);
        }
        if (oldColor != null) {
            newButton.setTextColor(oldColor);
        }
        if (tag != null) {
            newButton.setTag(tag);
        }
        return newButton;
    }

    /**
     * Runs only on one vendor's devices; any exception from the helper is logged and ignored so
     * dialog construction continues.
     */
    @SuppressLint({"NewApi"})
    public static void hideMeizuNavigationBar(Dialog dialog) {
        try {
            if (DeviceUtil.isMeizu()) {
                DeviceUtil.hideMzNb(dialog.getWindow(), dialog.getActionBar());
            }
        } catch (Exception e) {
            LogUtil.logWarn("CustomDialog", "hideMzNb " + e.getMessage());
        }
    }

    /**
     * Replaces all four button fields, so after a switch to the vertical layout the click listener
     * and later setters act on the new views.
     */
    private void setupButtons(ViewGroup parent) {
        this.positiveButton = setupButton(parent, this.positiveButton, "dialog_button_positive");
        this.negativeButton = setupButton(parent, this.negativeButton, "dialog_button_negative");
        this.neutralButton = setupButton(parent, this.neutralButton, "dialog_button_neutral");
        this.hotButton = setupButton(parent, this.hotButton, "dialog_bottom_hotbtn");
    }

    /**
     * Returns the unpadded pixel width of the label text in the button's paint, or 0 for a missing
     * or GONE button, so hidden buttons never force a vertical layout.
     */
    private int getButtonWidth(Button button) {
        int buttonWidth = 0;
        if (!(button == null || button.getVisibility() == View.GONE)) {
            buttonWidth = (int) Layout.getDesiredWidth(button.getText().toString(), 0, button.getText().length(), button.getPaint());
        }
        return buttonWidth;
    }

    /**
     * Counts visible buttons and picks a layout: vertical if forced or if two or more buttons are
     * shown and any label is wider than the limit, otherwise a single button is stretched to full
     * width and centred.
     */
    public void adjustButtonLayout() {
        int buttonCount = 0;
        if (this.negativeButton != null && this.negativeButton.getVisibility() == View.VISIBLE) {
            buttonCount = 0 + 1;
        }
        if (this.positiveButton != null && this.positiveButton.getVisibility() == View.VISIBLE) {
            buttonCount++;
        }
        if (this.neutralButton != null && this.neutralButton.getVisibility() == View.VISIBLE) {
            buttonCount++;
        }
        // Limit in pixels is buttonMinWidth times density, or buttonMinHeight times density with
        // three buttons; at density 2 that is 280 px, or 180 px with three buttons, so a 200 px
        // label stays horizontal with two buttons but goes vertical with three.
        float maxSize = ((float) this.buttonMinWidth) * DeviceUtil.getDensity(this.dialogContext);
        if (buttonCount == 3) {
            maxSize = ((float) this.buttonMinHeight) * DeviceUtil.getDensity(this.dialogContext);
        }
        boolean showVerticalButtons = this.forceVerticalButtons;
        if (!showVerticalButtons) {
            showVerticalButtons = buttonCount > 1 && (getButtonWidth(this.negativeButton) > maxSize || getButtonWidth(this.positiveButton) > maxSize || getButtonWidth(this.neutralButton) > maxSize);
        }
        // The bottom row is emptied and refilled from the vertical layout; the old buttons are
        // dropped and their state moves over through setupButtons.
        if (showVerticalButtons) {
            this.bottomLayout.removeAllViews();
            this.inflater.inflate(this.resourceHelper.getLayoutId("phone_public_custom_dialog_bottom_layout_vertical"), this.bottomLayout);
            setupButtons(this.bottomLayout);
        } else if (buttonCount == 1) {
            Button singleButton = null;
            if (this.negativeButton != null && this.negativeButton.getVisibility() == View.VISIBLE) {
                // For a lone negative or neutral button, vertical centring replaces bottom
                // alignment in its RelativeLayout parent; the order of checks decides which button
                // counts as the single one.
                singleButton = this.negativeButton;
                ((android.widget.RelativeLayout.LayoutParams) singleButton.getLayoutParams()).addRule(android.widget.RelativeLayout.CENTER_VERTICAL);
                ((android.widget.RelativeLayout.LayoutParams) singleButton.getLayoutParams()).addRule(android.widget.RelativeLayout.ALIGN_BOTTOM, 0);
            } else if (this.positiveButton != null && this.positiveButton.getVisibility() == View.VISIBLE) {
                singleButton = this.positiveButton;
            } else if (this.neutralButton != null && this.neutralButton.getVisibility() == View.VISIBLE) {
                singleButton = this.neutralButton;
                ((android.widget.RelativeLayout.LayoutParams) singleButton.getLayoutParams()).addRule(android.widget.RelativeLayout.CENTER_VERTICAL);
                ((android.widget.RelativeLayout.LayoutParams) singleButton.getLayoutParams()).addRule(android.widget.RelativeLayout.ALIGN_BOTTOM, 0);
            }
            if (singleButton != null) {
                // The positive button sits in its own FrameLayout, which must also be widened or
                // the button could not fill the row.
                singleButton.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                singleButton.setGravity(Gravity.CENTER);
                if (singleButton == this.positiveButton) {
                    ((FrameLayout) this.bottomLayout.findViewById(this.resourceHelper.getViewId("dialog_button_positive_layout"))).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }
    }

    /**
     * Both overrides only call the platform method, which replaces the whole content, including
     * the root set up by the constructor.
     */
    @Override
    @Deprecated
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    @Deprecated
    public void setContentView(View view) {
        super.setContentView(view);
    }

    /**
     * A lighter dialog that takes any content through setContentView, with the same static shown
     * list and keyboard helpers; its dismissOnButtonClick flag controls whether it is tracked in
     * that list, not button clicks.
     */
    public static class SimpleCustomDialog extends HostEventDialog implements SizeChangedLayout.OnSizeChangedListener {
        private View customView;
        private boolean dismissOnButtonClick;
        private boolean clearFocusOnDismiss;
        private Context dialogContext;
        private boolean wrapInLayout;
        private SizeChangedLayout wrapperLayout;
        private ViewGroup.LayoutParams wrapperParams;

        public SimpleCustomDialog(Context context, int theme) {
            this(context, theme, false);
        }

        /**
         * useOldStyle creates a full-size centred SizeChangedLayout that later wraps the content;
         * the window flags follow the full-screen mode the same way as in CustomDialog2.
         */
        public SimpleCustomDialog(Context context, int styleId, boolean useOldStyle) {
            super(context, styleId);
            this.dismissOnButtonClick = true;
            this.clearFocusOnDismiss = true;
            CustomDialog2.hideMeizuNavigationBar(this);
            this.dialogContext = context;
            this.wrapInLayout = useOldStyle;
            if (useOldStyle) {
                this.wrapInLayout = useOldStyle;
                this.wrapperLayout = new SizeChangedLayout(this.dialogContext);
                this.wrapperParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                this.wrapperLayout.setLayoutParams(this.wrapperParams);
                this.wrapperLayout.setGravity(Gravity.CENTER);
            }
            if (DeviceUtil.isFullScreenMode(context)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
            // A window flag for one device brand on pads at SDK level 19 or higher is cleared
            // here.
            if (DeviceUtil.isPad(context) && "Amazon".equals(Build.BRAND) && Build.VERSION.SDK_INT >= 19) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        /**
         * Focuses the content's root and returns the view that ends up holding focus, or null when
         * no content was stored, which happens whenever content was set without the wrapper.
         */
        private View initialize() {
            if (this.customView == null) {
                return null;
            }
            this.customView.getRootView().requestFocus();
            return this.customView.getRootView().findFocus();
        }

        /**
         * Like the outer class's version, but it finds the focus view through initialize() and
         * asks for the keyboard with no delay.
         */
        @Override
        public void attachHost() {
            boolean isTop = this == CustomDialog2.getTopDialog();
            if (isTop && isShowing() && !this.wrapperLayout.isKeyboardShown() && CustomDialog2.isPhonePortrait(this.dialogContext)) {
                CustomDialog2.requestFocusDelayed(initialize(), 0);
            }
        }

        /**
         * Turns off shown-list tracking, so later show, dismiss and cancel calls leave the static
         * list unchanged.
         */
        public void resolveHost() {
            this.dismissOnButtonClick = false;
        }

        /**
         * Unlike CustomDialog2, both cancel and dismiss here call the platform method on the
         * calling thread and swallow its exceptions.
         */
        @Override
        public void cancel() {
            if (this.dismissOnButtonClick && isShowing()) {
                CustomDialog2.removeFromShownList(this);
            }
            if (this.wrapInLayout && isShowing()) {
                this.wrapperLayout.setOnSizeChangedListener(null);
            }
            if (!this.clearFocusOnDismiss) {
                DeviceUtil.hideSoftKeyboard(getCurrentFocus());
            }
            try {
                super.cancel();
            } catch (Exception e) {
            }
        }

        @Override
        public void dismiss() {
            if (this.dismissOnButtonClick && isShowing()) {
                CustomDialog2.removeFromShownList(this);
            }
            if (this.wrapInLayout && isShowing()) {
                this.wrapperLayout.setOnSizeChangedListener(null);
            }
            if (!this.clearFocusOnDismiss) {
                DeviceUtil.hideSoftKeyboard(getCurrentFocus());
            }
            try {
                super.dismiss();
            } catch (Exception e) {
            }
        }

        @Override
        public boolean onSearchRequested() {
            return false;
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return false;
        }

        @Override
        public void setContentView(int layoutResID) {
            setContentView(LayoutInflater.from(this.dialogContext).inflate(layoutResID, null));
        }

        /**
         * Content is first detached from any old parent by clearing all of that parent's children,
         * then wrapped by StatusBarHelper, then set directly or placed inside the wrapper layout.
         */
        @Override
        public void setContentView(View view) {
            if (!(view == null || view.getParent() == null)) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
            view = StatusBarHelper.wrapInSystemWindowLayout(view);
            if (!this.wrapInLayout || this.wrapperLayout == null) {
                super.setContentView(view);
                return;
            }
            this.customView = view;
            this.wrapperLayout.removeAllViews();
            this.wrapperLayout.addView(view, this.wrapperParams);
            super.setContentView(this.wrapperLayout);
        }

        /**
         * Tracking and listener registration happen only after a successful platform show; on pads
         * or in the orientation isPadOrLandscape accepts, focus and the keyboard are requested at
         * once.
         */
        @Override
        public void show() {
            try {
                super.show();
            } catch (Exception e) {
                return;
            }
            if (this.dismissOnButtonClick) {
                CustomDialog2.addToShownList(this);
            }
            if (this.wrapInLayout) {
                this.wrapperLayout.setOnSizeChangedListener(this);
                if (CustomDialog2.isPadOrLandscape(this.dialogContext)) {
                    CustomDialog2.requestFocusDelayed(initialize(), 0);
                }
            }
        }
    }
}
