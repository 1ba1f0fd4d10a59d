/*
 * Builds and manages app-styled dialogs with an optional title, a text or custom message area, and
 * up to three labelled buttons plus a hot button. The constructor inflates a pad or phone layout,
 * looks up its parts by resource name, optionally wraps the root in a SizeChangedLayout, and fits
 * the width to the screen. The builder methods fill in parts and make their sections visible;
 * show() then registers the dialog in a static list and runs updateButtonLayout(), which may swap
 * in a vertical button row. The static list is shared with the nested SimpleDialog, which takes
 * caller-supplied content, and it backs getTopDialog(), dismissAll() and cancelAll().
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norvavio.moffice.util.Logger2;

import java.util.ArrayList;
import java.util.Vector;

public class CustomDialog extends BaseDialog implements SizeChangedLayout.OnSizeChangedListener {
    private static final String TAG = CustomDialog.class.getName();
    /**
     * Shared by CustomDialog and SimpleDialog instances and created lazily by the first
     * addToActiveList call, so it stays null until a tracked dialog has been shown; the last
     * element is treated as the top dialog.
     */
    private static Vector<BaseDialog> activeDialogs;
    private final ResourceHelper resources = ResourceHelperFactory.getResourceHelper();
    /**
     * Bound to the Looper of the thread that constructs the dialog; dismiss() compares against it
     * so the real dismissal always runs on that thread.
     */
    private final Handler handler = new Handler();
    private Context context;
    private LayoutInflater inflater;
    /**
     * When true, show() adds this dialog to activeDialogs and dismiss/cancel remove it;
     * disableTracking() clears it so getTopDialog, dismissAll and cancelAll no longer see this
     * dialog.
     */
    private boolean tracked = true;
    private boolean hideKeyboardOnDismiss = true;

    private View rootView;
    private View backgroundView;
    private CardView cardView;
    private View titleLayout;
    private TextView titleTextView;
    private ScrollView contentScrollView;
    private ViewGroup contentLayout;
    private ViewGroup customPanel;
    private View cardContent;
    private ViewGroup customContent;
    private ViewGroup bottomLayout;
    /**
     * Package-visible and reassigned by refreshButtons when the vertical button layout is
     * inflated, so any held reference can go stale after show().
     */
    Button positiveButton;
    Button negativeButton;
    Button neutralButton;
    private Button hotButton;
    private View messageView;
    private TextView tempMessageView;

    /**
     * Stored by the setXxxButton methods; the buttons themselves only ever get
     * buttonClickListener, which is built with this dialog and reads these fields.
     */
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;
    DialogInterface.OnClickListener neutralListener;
    /**
     * Both flags come from the constructor's hasListener argument; sizeChangedLayout is non-null
     * only when they were set true.
     */
    private boolean hasSizeListener;
    private boolean sizeTrackingEnabled;

    private boolean isPad;

    private SizeChangedLayout sizeChangedLayout;
    /**
     * One shared click listener for every button, reattached to the new buttons by refreshButton.
     */
    private View.OnClickListener buttonClickListener = new DialogClickListener(this);

    /**
     * Density-independent limits that updateButtonLayout multiplies by screen density; baseHeight
     * serves as the per-label width limit when three buttons show, and the constructor scales both
     * down on narrow screens.
     */
    private int baseWidth = 140;
    private int baseHeight = 90;

    boolean autoDismissable = true;

    /**
     * When true, updateButtonLayout uses the vertical button layout regardless of button count or
     * label widths.
     */
    private boolean forceVerticalButtons = false;

    /**
     * Passed to setTitleAndBottomVisibility: modal turns off cancel-on-outside-touch,
     * modeless_dismiss turns it on.
     */
    public enum TouchType {
        modal, modeless_dismiss
    }

    /**
     * The context argument is not consulted; the theme is looked up by style name through the
     * resource helper.
     */
    protected static int getDialogStyle(Context context) {
        return ResourceHelperFactory.getResourceHelper().getStyleId("Custom_Dialog");
    }

    public CustomDialog(Context context) {
        this(context, getDialogStyle(context));
    }

    public CustomDialog(Context context, int theme) {
        this(context, null, theme, false);
    }

    /**
     * Delegates with wrapContent true, so the computed width is applied on pads as well as phones.
     */
    public CustomDialog(Context context, View view, int themeId, boolean hasListener) {
        this(context, view, themeId, hasListener, true);
    }

    /**
     * Main constructor; every other constructor ends here, so all view fields are resolved before
     * any builder method can run.
     */
    public CustomDialog(Context context, View view, int themeId, boolean hasListener, boolean wrapContent) {
        super(context, themeId);

        // Runs before any content is set, applying the navigation-bar hiding to this dialog's
        // window.
        hideNavigationBar(this);

        ResourceHelper res = ResourceHelperFactory.getResourceHelper();
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.isPad = DialogUtil.isPad(this.context);

        // Pads get their own layout and, in full-screen mode, matching window flags so the dialog
        // does not bring back the status bar.
        if (isPad) {
            rootView = inflater.inflate(res.getLayoutId("pad_public_custom_dialog"), null);
            if (DialogUtil.isFullScreen(this.context)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        } else {
            rootView = inflater.inflate(res.getLayoutId("phone_public_custom_dialog"), null);
        }

        backgroundView = rootView.findViewById(res.getViewId("dialog_background"));
        cardView = (CardView) rootView.findViewById(res.getViewId("dialog_cardview"));
        titleLayout = rootView.findViewById(res.getViewId("custom_dialog_title"));
        titleTextView = (TextView) rootView.findViewById(res.getViewId("dialog_title"));
        contentScrollView = (ScrollView) rootView.findViewById(res.getViewId("dialog_scrollview"));
        contentLayout = (ViewGroup) rootView.findViewById(res.getViewId("dialog_content_layout"));
        customPanel = (ViewGroup) rootView.findViewById(res.getViewId("customPanel"));
        cardContent = (ViewGroup) rootView.findViewById(res.getViewId("custom_dialog_cardcontent"));
        customContent = (ViewGroup) rootView.findViewById(res.getViewId("custom"));
        bottomLayout = (ViewGroup) rootView.findViewById(res.getViewId("dialog_bottom_layout"));

        // Buttons are looked up inside bottomLayout; refreshButtons later repeats this lookup when
        // that layout's children are replaced.
        positiveButton = (Button) bottomLayout.findViewById(res.getViewId("dialog_button_positive"));
        negativeButton = (Button) bottomLayout.findViewById(res.getViewId("dialog_button_negative"));
        neutralButton = (Button) bottomLayout.findViewById(res.getViewId("dialog_button_neutral"));
        hotButton = (Button) bottomLayout.findViewById(res.getViewId("dialog_bottom_hotbtn"));

        // A null view leaves all content sections as the layout inflated them.
        setMessageView(view);

        // With a listener the root is placed inside a SizeChangedLayout so onSizeChanged can react
        // to layout size changes such as the keyboard opening.
        if (hasListener) {
            hasSizeListener = hasListener;
            sizeTrackingEnabled = hasListener;
            sizeChangedLayout = new SizeChangedLayout(this.context);
            sizeChangedLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, -1));
            sizeChangedLayout.setGravity(17);
            sizeChangedLayout.addView(rootView);
            super.setContentView(sizeChangedLayout);
        } else {
            super.setContentView(rootView);
        }

        // Outside touches cancel by default; setTitleAndBottomVisibility with TouchType.modal
        // changes this.
        setCanceledOnTouchOutside(true);

        // Both inflated layouts must have a CustomDialogParentLayout at their root, or this cast
        // throws.
        CustomDialogParentLayout customDialogParentLayout = (CustomDialogParentLayout) rootView;
        customDialogParentLayout.setLimitHeight(true);

        String dialog_size_name = isPad ? "pad_public_dialog_width" : "phone_public_dialog_width";
        int w = res.getDimensionPixelSize(res.getDimenId(dialog_size_name));

        // Shrink the dialog and the button width limits when the screen is narrower than the dialog
        float dialogWidth = Math.min(DialogUtil.getScreenWidth(context), DialogUtil.getScreenHeight(context));
        // Example: w 600 px on a 480x800 screen gives dialogWidth 480, rate 0.8, baseWidth 140 to
        // 112, baseHeight 90 to 72, and w becomes 480.
        if (w > dialogWidth) {
            float rate = dialogWidth / (float) w;
            baseWidth *= rate;
            baseHeight *= rate;
            w = (int) dialogWidth;
        }

        // Phones always get the fixed width; pads keep the layout's own width unless wrapContent
        // was requested.
        if (!isPad || wrapContent) {
            rootView.getLayoutParams().width = w;
        }
    }

    /**
     * Returns the single-line pixel width of the label in the button's paint, ignoring padding; a
     * null or GONE button measures 0, while an INVISIBLE one is still measured.
     */
    private int measureButtonWidth(Button button) {
        if (button != null && button.getVisibility() != View.GONE) {
            final float width = Layout.getDesiredWidth(button.getText().toString(),
                    0, button.getText().length(), button.getPaint());
            return (int) width;
        }
        return 0;
    }

    /**
     * Finds the button with the given id in parent and copies enabled state, visibility, text,
     * text colors and tag from the old button, then attaches buttonClickListener. Visibility -1
     * marks that there was no old button, so the new layout's default stays; empty text is not
     * copied. parent must contain the id or the listener call throws.
     */
    private Button refreshButton(final ViewGroup parent,
                                 final Button oldButton, final String id) {
        int visibility = -1;
        String text = null;
        ColorStateList textColor = null;
        Object tag = null;
        boolean enabled = true;
        if (oldButton != null) {
            enabled = oldButton.isEnabled();
            visibility = oldButton.getVisibility();
            text = oldButton.getText().toString();
            textColor = oldButton.getTextColors();
            tag = oldButton.getTag();
        }
        final Button newButton = (Button) parent.findViewById(resources.getViewId(id));
        newButton.setOnClickListener(buttonClickListener);
        if (visibility >= 0) {
            newButton.setVisibility(visibility);
        }
        newButton.setEnabled(enabled);
        if (!TextUtils.isEmpty(text)) {
            newButton.setText(text);
        }
        if (textColor != null) {
            newButton.setTextColor(textColor);
        }
        if (tag != null) {
            newButton.setTag(tag);
        }
        return newButton;
    }


    /**
     * Any exception from the navigation-bar calls is logged and swallowed, so construction
     * continues.
     */
    @SuppressLint("NewApi")
    public static void hideNavigationBar(final Dialog dialog) {
        try {
            if (DialogUtil.shouldHideNavigationBar()) {
                DialogUtil.hideNavigationBar(dialog.getWindow(), dialog.getActionBar());
            }
        } catch (Exception e) {
            Logger2.error("CustomDialog", "hideMzNb " + e.getMessage());
        }
    }

    /**
     * Called right after the vertical layout is inflated into parent; the old buttons were already
     * removed, so their state is carried into the new ones here.
     */
    private void refreshButtons(final ViewGroup parent) {
        positiveButton = refreshButton(parent, positiveButton,
                "dialog_button_positive");
        negativeButton = refreshButton(parent, negativeButton,
                "dialog_button_negative");
        neutralButton = refreshButton(parent, neutralButton,
                "dialog_button_neutral");
        hotButton = refreshButton(parent, hotButton,
                "dialog_bottom_hotbtn");
    }

    /**
     * Any exception from the base dismissal is swallowed.
     */
    private void dismissSafely() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Null views are ignored; delay is in milliseconds and the focus request runs later on the
     * view's thread.
     */
    private static void postFocusDelayed(final View view, final int delay) {
        if (view != null) {
            view.postDelayed(new PostFocusRunnable(view), delay);
        }
    }

    public static boolean isPadOrPortrait(Context context) {
        return DialogUtil.isPad(context) || (DialogUtil.isPhone(context) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * A dialog already in the list keeps its position, so showing it again does not make it the
     * top dialog.
     */
    private static void addToActiveList(BaseDialog dialog) {
        if (activeDialogs == null) {
            activeDialogs = new Vector<BaseDialog>();
        }
        if (!activeDialogs.contains(dialog)) {
            activeDialogs.add(dialog);
        }
    }

    public static boolean isPhonePortrait(Context context) {
        return DialogUtil.isPhone(context) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Relies on activeDialogs having been created by an earlier addToActiveList call.
     */
    private static void removeFromActiveList(BaseDialog dialog) {
        activeDialogs.remove(dialog);
    }

    /**
     * Iterates a copy because CustomDialog.dismiss() removes the dialog from activeDialogs while
     * the loop runs. Hidden dialogs and those with closeOnDismissAll false are skipped, yet
     * clear() still drops them from the list, so they stay open untracked.
     */
    public static void dismissAll() {
        if (activeDialogs != null) {
            ArrayList<BaseDialog> dialogs = new ArrayList<BaseDialog>(activeDialogs);
            for (BaseDialog dlg : dialogs) {
                if (dlg != null && dlg.isShowing()) {
                    if (dlg.getCurrentFocus() != null) {
                        DialogUtil.hideSoftKeyboard(dlg.getCurrentFocus());
                    }
                    try {
                        // Exceptions from one dialog are swallowed so the remaining dialogs are
                        // still processed.
                        if (dlg.closeOnDismissAll) {
                            dlg.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            activeDialogs.clear();
        }
    }

    /**
     * Same pass as dismissAll but calls cancel(), so each dialog's cancel path runs; the final
     * clear() likewise drops skipped dialogs.
     */
    public static void cancelAll() {
        if (activeDialogs != null) {
            ArrayList<BaseDialog> dialogs = new ArrayList<BaseDialog>(activeDialogs);
            for (BaseDialog dlg : dialogs) {
                if (dlg != null && dlg.isShowing()) {
                    if (dlg.getCurrentFocus() != null) {
                        DialogUtil.hideSoftKeyboard(dlg.getCurrentFocus());
                    }
                    try {
                        if (dlg.closeOnDismissAll) {
                            dlg.cancel();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            activeDialogs.clear();
        }
    }

    /**
     * Returns the most recently registered tracked dialog, or null when none has been shown or the
     * list is empty.
     */
    public static Dialog getTopDialog() {
        return activeDialogs != null && activeDialogs.size() > 0
                ? activeDialogs.get(activeDialogs.size() - 1) : null;
    }

    /**
     * Uses the same gravity value 3 that the other default setMessage and setTitle overloads pass.
     */
    public CustomDialog setMessage(int resId) {
        return setMessage(context.getResources().getString(resId), 3);
    }

    public CustomDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getString(textId), 0, listener);
    }

    /**
     * A TextView gets the message font size and color and replaces whatever is in the scrolling
     * content area; any other view is appended to the custom container, so repeated calls stack
     * views. The scroll area is hidden only if it holds no text child. Null just clears
     * messageView.
     */
    public CustomDialog setMessageView(View view) {
        messageView = view;
        if (messageView != null) {
            if (messageView instanceof TextView) {
                ((TextView) messageView).setTextSize(0,
                        resources.getDimensionPixelSize(resources
                                .getDimenId("phone_public_dialog_message_fontsize")));
                ((TextView) messageView).setTextColor(resources
                        .getColor(resources
                                .getColorId("phone_public_dialog_gray_text_color")));
                contentScrollView.setVisibility(View.VISIBLE);
                messageView.requestLayout();
                contentLayout.removeAllViews();
                contentLayout.addView(messageView);
            } else {
                customPanel.setVisibility(View.VISIBLE);
                customContent.addView(view);
                if (contentLayout.getChildCount() <= 0) {
                    contentScrollView.setVisibility(View.GONE);
                }
            }
        }
        return this;
    }

    /**
     * Like setMessageView, but a TextView is appended without clearing earlier children and the
     * params are ignored for it. Other views are added with params, which must be non-null; a
     * WRAP_CONTENT width is copied to the panel and container so they shrink to the view.
     */
    public CustomDialog setMessageViewWithParams(View view,
                                                 ViewGroup.LayoutParams params) {
        messageView = view;
        if (messageView != null) {
            if (messageView instanceof TextView) {
                contentScrollView.setVisibility(View.VISIBLE);
                ((TextView) messageView).setTextSize(0,
                        resources.getDimensionPixelSize(resources
                                .getDimenId("phone_public_dialog_message_fontsize")));
                ((TextView) messageView).setTextColor(resources
                        .getColor(resources
                                .getColorId("phone_public_dialog_gray_text_color")));
                messageView.requestLayout();
                contentLayout.addView(messageView);
            } else {
                customPanel.setVisibility(View.VISIBLE);
                if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    customPanel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    customContent.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                customContent.addView(view, params);
                if (contentLayout.getChildCount() <= 0) {
                    contentScrollView.setVisibility(View.GONE);
                }
            }
        }
        return this;
    }

    /**
     * One TextView is reused across calls; gravity is set only when it is first created, so later
     * calls keep the first gravity. setMessageView then re-adds it to the cleared content area.
     */
    public CustomDialog setMessage(String message, int gravity) {
        if (tempMessageView == null) {
            tempMessageView = new TextView(context);
            tempMessageView.setGravity(gravity);
        }
        tempMessageView.setText(message);
        return setMessageView(tempMessageView);
    }

    /**
     * A zero colorRes keeps the current text color; any other value is passed straight to
     * setTextColor. Showing the button also shows the bottom bar.
     */
    public CustomDialog setPositiveButton(final String text,
                                          final int colorRes, DialogInterface.OnClickListener listener) {
        positiveButton.setText(text);
        if (colorRes != 0) {
            positiveButton.setTextColor(colorRes);
        }
        positiveButton.setOnClickListener(buttonClickListener);
        this.positiveListener = listener;
        bottomLayout.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setPositiveButton(final String text,
                                          DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, 0, listener);
    }

    /**
     * Reacts only when this dialog is the top tracked dialog, is showing, the wrapper does not
     * report the keyboard as showing, and the device is a phone in portrait. It then opens the
     * keyboard for the focused view and requests focus again 100 ms later.
     */
    @Override
    public void onSizeChanged() {
        boolean isTop = this == getTopDialog();
        if (!isTop || !isShowing() || sizeChangedLayout.isKeyboardShowing()) {
            return;
        }

        if (!isPhonePortrait(context)) {
            return;
        }

        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            DialogUtil.showSoftKeyboard(focusedView);
            postFocusDelayed(focusedView, 100);
        }
    }

    /**
     * The window attributes are read and written back unchanged; the switch only changes
     * cancel-on-outside-touch, and TouchType has no value reaching default.
     */
    public void setTitleAndBottomVisibility(boolean isTitle,
                                            boolean isBottom, TouchType touchType) {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        titleLayout.setVisibility(isTitle ? View.VISIBLE : View.GONE);
        bottomLayout.setVisibility(isBottom ? View.VISIBLE : View.GONE);
        switch (touchType) {
            case modal:
                setCanceledOnTouchOutside(false);
                break;
            case modeless_dismiss:
                setCanceledOnTouchOutside(true);
                break;
            default:
                break;
        }
        dialogWindow.setAttributes(lp);
    }

    public CustomDialog setTitle(int title) {
        return setTitle(context.getString(title), 3);
    }

    public CustomDialog setNegativeButton(int negativeTextId,
                                          DialogInterface.OnClickListener negativeListener) {
        return setNegativeButton(context.getString(negativeTextId), 0,
                negativeListener);
    }

    public CustomDialog setMessage(String message) {
        return setMessage(message, 3);
    }

    public CustomDialog setTitle(String title) {
        return setTitle(title, 3);
    }

    /**
     * Setting a title also makes the title bar visible, which the layout may otherwise hide.
     */
    public CustomDialog setTitle(String title, int gravity) {
        titleTextView.setText(title);
        titleTextView.setGravity(gravity);
        titleLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Same pattern as setPositiveButton: zero colorRes keeps the color and the bottom bar is shown
     * with the button.
     */
    public CustomDialog setNegativeButton(String text, int colorRes,
                                          DialogInterface.OnClickListener listener) {
        negativeButton.setText(text);
        if (colorRes != 0) {
            negativeButton.setTextColor(colorRes);
        }
        this.negativeListener = listener;
        negativeButton.setOnClickListener(buttonClickListener);
        bottomLayout.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setNeutralButton(String text,
                                         DialogInterface.OnClickListener listener) {
        return setNeutralButton(text, 0, listener);
    }

    public CustomDialog setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(context.getString(textId), listener);
    }

    /**
     * Same pattern as the other button setters; the neutral button is counted by
     * updateButtonLayout like the others.
     */
    public CustomDialog setNeutralButton(String text, int colorRes,
                                         DialogInterface.OnClickListener listener) {
        neutralButton.setText(text);
        if (colorRes != 0) {
            neutralButton.setTextColor(colorRes);
        }
        this.neutralListener = listener;
        neutralButton.setOnClickListener(buttonClickListener);
        bottomLayout.setVisibility(View.VISIBLE);
        neutralButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Bookkeeping happens before super.cancel because it checks isShowing(), which turns false
     * afterwards. Any exception from the base cancel is swallowed.
     */
    @Override
    public void cancel() {
        if (tracked && isShowing()) {
            removeFromActiveList(this);
        }

        if (hasSizeListener && isShowing()) {
            sizeChangedLayout.setOnSizeChangedListener(null);
        }

        if (!hideKeyboardOnDismiss) {
            DialogUtil.hideSoftKeyboard(getCurrentFocus());
        }
        try {
            super.cancel();
        } catch (Exception e) {
        }
    }

    public CustomDialog removeMessagePadding() {
        customPanel.setPadding(0, 0, 0, 0);
        return this;
    }

    /**
     * List removal and listener removal run on the caller's thread while still showing; the window
     * dismissal itself runs on the handler's thread, posted when the caller is on another thread.
     */
    @Override
    public void dismiss() {
        if (tracked && isShowing()) {
            removeFromActiveList(this);
        }

        if (hasSizeListener && sizeTrackingEnabled && isShowing()) {
            sizeChangedLayout.setOnSizeChangedListener(null);
        }

        if (!hideKeyboardOnDismiss) {
            DialogUtil.hideSoftKeyboard(getCurrentFocus());
        }

        if (Looper.myLooper() == handler.getLooper()) {
            dismissSafely();
        } else {
            handler.post(new DismissRunnable(this));
        }
    }

    /**
     * Returning false means keyboard shortcut events are never passed to this dialog's window or
     * views.
     */
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return false;
    }

    /**
     * Zeroes only the top padding of the card content, keeping the other three sides.
     */
    public void clearTopPadding() {
        cardContent.setPadding(cardContent.getPaddingLeft(),
                0, cardContent.getPaddingRight(),
                cardContent.getPaddingBottom());
    }

    public void clearBottomPadding() {
        cardContent.setPadding(cardContent.getPaddingLeft(),
                cardContent.getPaddingTop(), cardContent.getPaddingRight(), 0);
    }

    /**
     * Must be called before show() to keep the dialog out of activeDialogs.
     */
    public void disableTracking() {
        this.tracked = false;
    }

    /**
     * Counts visible negative, positive and neutral buttons (the hot button is not counted) and
     * picks a layout. Example: density 2 and two buttons give a 280 px limit, so a 300 px label
     * switches to vertical; with three buttons the limit is 90 x 2 = 180 px. A single button is
     * stretched to full width and centered.
     */
    public void updateButtonLayout() {
        int buttonCount = 0;
        if (negativeButton != null
                && negativeButton.getVisibility() == View.VISIBLE) {
            buttonCount++;
        }
        if (positiveButton != null
                && positiveButton.getVisibility() == View.VISIBLE) {
            buttonCount++;
        }
        if (neutralButton != null
                && neutralButton.getVisibility() == View.VISIBLE) {
            buttonCount++;
        }

        float maxWidth = baseWidth * DialogUtil.getDensity(context);
        if (buttonCount == 3) {
            maxWidth = baseHeight * DialogUtil.getDensity(context);
        }

        boolean useVertical = forceVerticalButtons;

        // Stack the buttons vertically when any label is too wide to fit side by side
        if (!useVertical && buttonCount > 1 &&
                (measureButtonWidth(negativeButton) > maxWidth
                        || measureButtonWidth(positiveButton) > maxWidth
                        || measureButtonWidth(neutralButton) > maxWidth)) {
            useVertical = true;
        }

        // Each call re-inflates the vertical layout into the cleared bottom bar and moves button
        // state across through refreshButtons.
        if (useVertical) {
            bottomLayout.removeAllViews();
            inflater
                    .inflate(
                            resources
                                    .getLayoutId("phone_public_custom_dialog_bottom_layout_vertical"),
                            bottomLayout);
            refreshButtons(bottomLayout);

        } else if (buttonCount == 1) {
            Button visibleButtonTemp = null;
            if (negativeButton != null
                    && negativeButton.getVisibility() == View.VISIBLE) {
                // For negative and neutral buttons, vertical centering is added and the bottom
                // alignment rule is cleared by setting it to 0; this needs RelativeLayout params
                // on those buttons.
                visibleButtonTemp = negativeButton;
                ((RelativeLayout.LayoutParams) visibleButtonTemp
                        .getLayoutParams()).addRule(
                        RelativeLayout.CENTER_VERTICAL);
                ((RelativeLayout.LayoutParams) visibleButtonTemp
                        .getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM,
                        0);
            } else if (positiveButton != null
                    && positiveButton.getVisibility() == View.VISIBLE) {
                visibleButtonTemp = positiveButton;
            } else if (neutralButton != null
                    && neutralButton.getVisibility() == View.VISIBLE) {
                visibleButtonTemp = neutralButton;
                ((RelativeLayout.LayoutParams) visibleButtonTemp
                        .getLayoutParams()).addRule(
                        RelativeLayout.CENTER_VERTICAL);
                ((RelativeLayout.LayoutParams) visibleButtonTemp
                        .getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM,
                        0);
            }
            if (visibleButtonTemp != null) {
                visibleButtonTemp.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                visibleButtonTemp.setGravity(Gravity.CENTER);
                // The positive button sits in its own FrameLayout, which also has to be widened
                // for the button to span the bar.
                if (visibleButtonTemp == positiveButton) {
                    FrameLayout layout = (FrameLayout) bottomLayout
                            .findViewById(resources
                                    .getViewId("dialog_button_positive_layout"));
                    layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }
    }

    /**
     * Returning false keeps the search key from opening search while this dialog is shown.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    /**
     * Passes straight through, so calling it replaces the inflated dialog layout (and any size
     * wrapper) as window content while the view fields still point at the old views.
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
     * If the base show throws, the dialog is neither tracked nor laid out. Registration comes
     * after a successful show so the dialog becomes the top entry, and updateButtonLayout runs
     * last so button visibility set by the builders is counted; changes made after show need
     * another call.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            return;
        }

        if (hasSizeListener && sizeTrackingEnabled) {
            sizeChangedLayout.setOnSizeChangedListener(this);
            // Focus is requested again after 300 ms only on pads or phones in portrait.
            if (isPadOrPortrait(context)) {
                postFocusDelayed(getCurrentFocus(), 300);
            }
        }

        // Focus goes to the first non-null button in positive, negative, neutral order.
        if (DeviceUtil.shouldFocusButtons()) {
            if (positiveButton != null) {
                positiveButton.requestFocus();
            } else if (negativeButton != null) {
                negativeButton.requestFocus();
            } else {
                if (neutralButton != null) {
                    neutralButton.requestFocus();
                }
            }
        }

        if (tracked) {
            addToActiveList(this);
        }

        updateButtonLayout();
    }

    /**
     * Lighter dialog whose whole content comes from setContentView; it shares the static active
     * list and optionally tracks size changes through its own SizeChangedLayout.
     */
    public static class SimpleDialog extends BaseDialog implements
            SizeChangedLayout.OnSizeChangedListener {

        private Context context;
        private boolean tracked = true;
        private boolean hideKeyboardOnDismiss = true;
        private boolean useSizeLayout;
        private SizeChangedLayout sizeLayout;

        private View rootContent;

        private ViewGroup.LayoutParams contentParams;

        public SimpleDialog(Context context, int theme) {
            this(context, theme, false);
        }

        /**
         * With useSizeLayout the wrapper and its match-parent params are created here, and
         * setContentView later places content inside it.
         */
        public SimpleDialog(Context context, int theme, boolean useSizeLayout) {
            super(context, theme);

            hideNavigationBar(this);

            this.context = context;
            this.useSizeLayout = useSizeLayout;
            if (this.useSizeLayout) {
                this.useSizeLayout = useSizeLayout;
                sizeLayout = new SizeChangedLayout(this.context);
                contentParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                sizeLayout.setLayoutParams(contentParams);
                sizeLayout.setGravity(Gravity.CENTER);
            }

            if (DialogUtil.isFullScreen(context)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }

            // On tablets of one specific brand at API 19 and above, the translucent status bar
            // flag is cleared from the window.
            if (DialogUtil.isPad(context) && "Amazon".equals(Build.BRAND) && Build.VERSION.SDK_INT >= 19) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

        }

        /**
         * Requests focus on the content's root view and returns the focused descendant; returns
         * null when rootContent is unset, which happens whenever useSizeLayout is false.
         */
        private View getFocusedView() {
            View view = null;
            if (rootContent != null) {
                rootContent.getRootView().requestFocus();
                view = rootContent.getRootView().findFocus();
            }
            return view;
        }

        /**
         * Same checks as CustomDialog.onSizeChanged, but it only re-requests focus immediately and
         * does not open the keyboard.
         */
        @Override
        public void onSizeChanged() {
            boolean isTop = this == CustomDialog.getTopDialog();
            if (!isTop || !isShowing() || sizeLayout.isKeyboardShowing()) {
                return;
            }

            if (!CustomDialog.isPhonePortrait(context)) {
                return;
            }

            postFocusDelayed(getFocusedView(), 0);
        }

        public void disableTracking() {
            this.tracked = false;
        }

        /**
         * Mirrors CustomDialog.cancel: bookkeeping before the base call while isShowing() still
         * holds, and exceptions from the base call are swallowed.
         */
        @Override
        public void cancel() {
            if (tracked && isShowing()) {
                CustomDialog.removeFromActiveList(this);
            }
            if (useSizeLayout && isShowing()) {
                sizeLayout.setOnSizeChangedListener(null);
            }
            if (!hideKeyboardOnDismiss) {
                DialogUtil.hideSoftKeyboard(getCurrentFocus());
            }
            try {
                super.cancel();
            } catch (Exception e) {
            }
        }

        /**
         * Unlike CustomDialog.dismiss, the base dismissal runs directly on the calling thread with
         * exceptions swallowed.
         */
        @Override
        public void dismiss() {
            if (tracked && isShowing()) {
                CustomDialog.removeFromActiveList(this);
            }
            if (useSizeLayout && isShowing()) {
                sizeLayout.setOnSizeChangedListener(null);
            }
            if (!hideKeyboardOnDismiss) {
                DialogUtil.hideSoftKeyboard(getCurrentFocus());
            }
            try {
                super.dismiss();
            } catch (Exception e) {
            }
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return false;
        }

        @Override
        public boolean onSearchRequested() {
            return false;
        }

        /**
         * Inflates without a parent and routes through setContentView(View) so the wrapping and
         * size layout apply.
         */
        @Override
        public void setContentView(int layoutResID) {
            setContentView(LayoutInflater.from(context).inflate(layoutResID, null));
        }

        /**
         * A view that already has a parent is detached by clearing all of that parent's children,
         * siblings included. The result of ViewUtil.wrapContentView is what gets installed, and
         * with useSizeLayout it replaces the wrapper's previous child.
         */
        @Override
        public void setContentView(View view) {
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
            view = ViewUtil.wrapContentView(view);
            if (useSizeLayout && sizeLayout != null) {
                rootContent = view;
                sizeLayout.removeAllViews();
                sizeLayout.addView(view, contentParams);
                super.setContentView(sizeLayout);
                return;
            }
            super.setContentView(view);
        }

        /**
         * Tracks the dialog only after a successful base show; with the size layout it starts
         * listening and, on pads or phones in portrait, re-requests focus at once.
         */
        @Override
        public void show() {
            try {
                super.show();
            } catch (Exception e) {
                return;
            }

            if (tracked) {
                CustomDialog.addToActiveList(this);
            }

            if (useSizeLayout) {
                sizeLayout.setOnSizeChangedListener(this);

                if (CustomDialog.isPadOrPortrait(context)) {
                    postFocusDelayed(getFocusedView(), 0);
                }
            }
        }
    }
}
