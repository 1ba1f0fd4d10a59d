/*
 * Declares callbacks for a UI observer: key events, touch gestures with pointer ids and
 * coordinates, stopped-state changes, string actions, shown dialogs and popups, and focused text
 * fields, plus an isActive query.
 */
package cn.norvavio.moffice.other;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.util.ArrayList;

public interface UiEventListener {

    boolean isActive();
    void onKeyEvent(KeyEvent keyEvent, int keyAction);
    void onTouchGesture(MotionEvent motionEvent, int gestureType, int pointerCount,
            ArrayList<Integer> pointerIds, float x, float y, int touchRegion, String gestureName);
    void onStateChanged(boolean isStopped);
    void onStringAction(String action, int count, int extra);
    void onDialogShown(Dialog dialog);
    void onPopupShown(PopupWindow popupWindow);
    void onEditTextFocused(EditText editText);
}
