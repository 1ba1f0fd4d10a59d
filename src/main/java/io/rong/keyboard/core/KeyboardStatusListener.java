/*
 * Watches the global layouts of a window and infers whether the soft keyboard is shown from how
 * far the visible frame's bottom sits from the screen height. The first layout only records a
 * baseline. Later changes that pass the filters update the panel through onKeyboardShowing, save
 * the keyboard height and post ACTION or HIDE on the event bus.
 */
package io.rong.keyboard.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.view.Window;

import cn.norvavio.work.base.log.Logger;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.widget.InputView;

public final class KeyboardStatusListener implements ViewTreeObserver
        .OnGlobalLayoutListener {

    private final int MIN_KEYBOARD_HEIGHT;
    private final IPanelConflictLayout mIPanelConflictLayout;
    private final Window mWindow;
    private final Context mContext;
    private final int mScreenHeight;

    /**
     * Static, so the last saved height is shared by every instance in the process.
     */
    private static int sLastSaveKeyboardHeight = -1;
    private int mPreviousDisplayBottom = -1;

    public KeyboardStatusListener(Window window, IPanelConflictLayout
            iPanelConflictLayout) {
        mWindow = window;
        mContext = mWindow.getContext();
        mScreenHeight = ViewUtils.getScreenHeight(mWindow.getWindowManager());
        MIN_KEYBOARD_HEIGHT = mContext.getResources().getDimensionPixelSize(R
                .dimen.min_keyboard_height);
        mIPanelConflictLayout = iPanelConflictLayout;
    }

    private void calculateKeyboardHeight(int currDisplayBottom) {
        if (mPreviousDisplayBottom <= 0) {
            mPreviousDisplayBottom = currDisplayBottom;
            Logger.a("first layout 可以设置高度 " + mPreviousDisplayBottom);
            return;
        }
        // Example: screen 2340 and bottom 1500 give 840, above the minimum, so the keyboard counts
        // as showing; bottom 2340 gives 0, which passes the filter and counts as hidden.
        int keyboardHeight = Math.abs(mScreenHeight - currDisplayBottom);
        // Heights strictly between 0 and the minimum are dropped without moving the baseline.
        if (filterKeyboardEvent(keyboardHeight)) {
            return;
        }
        if (mPreviousDisplayBottom == currDisplayBottom) {
            return;
        }
        boolean isKeyboardShowing = true;
        // A height exactly equal to the minimum passes the filter yet counts as hidden.
        if (keyboardHeight <= MIN_KEYBOARD_HEIGHT) {
            isKeyboardShowing = false;
        }
        if (saveKeyboardHeight(keyboardHeight)) {
            Logger.b("keyboard changed " + keyboardHeight + " 保存高度  " +
                    getStoreKeyboardHeight());
        }
        mIPanelConflictLayout.onKeyboardShowing(isKeyboardShowing);
        // The baseline moves only after a handled change, so filtered layouts leave it unchanged.
        mPreviousDisplayBottom = currDisplayBottom;
        RongContext.getInstance().getEventBus().post(isKeyboardShowing ? InputView
                .Event.ACTION : InputView.Event.HIDE);
        Logger.a(String.format("pre display height: %d display height: %d " +
                        "keyboard: %d " +
                        "isKeyboardShowing %s ", mScreenHeight,
                currDisplayBottom, keyboardHeight,
                isKeyboardShowing));
    }

    private int getStoreKeyboardHeight() {
        // Reloads from storage whenever the cached value is at or below the minimum, with the
        // minimum as the default.
        if (sLastSaveKeyboardHeight <= MIN_KEYBOARD_HEIGHT) {
            sLastSaveKeyboardHeight = PublicStorage.getInstance().getInt(PublicPersistentKeys.KEY_KEYBOARD_HEIGHT,
                    MIN_KEYBOARD_HEIGHT);
        }
        return sLastSaveKeyboardHeight;
    }

    private boolean filterKeyboardEvent(int keyboardHeight) {
        return keyboardHeight > 0 && keyboardHeight < MIN_KEYBOARD_HEIGHT;
    }

    private boolean saveKeyboardHeight(int keyboardHeight) {
        boolean isSave = false;
        // Only positive heights that differ from the cached one are written, so a hidden keyboard
        // never overwrites the stored height.
        if (keyboardHeight > 0 && sLastSaveKeyboardHeight != keyboardHeight) {
            sLastSaveKeyboardHeight = keyboardHeight;
            PublicStorage.getInstance().putInt(PublicPersistentKeys.KEY_KEYBOARD_HEIGHT,
                    sLastSaveKeyboardHeight);
            isSave = true;
            Logger.a(String.format("save keyboard : %d", keyboardHeight));
        }
        return isSave;
    }

    @Override
    public void onGlobalLayout() {

        Rect rect = new Rect();
        mWindow.getDecorView().getWindowVisibleDisplayFrame(rect);
        calculateKeyboardHeight(rect.bottom);

    }
}
