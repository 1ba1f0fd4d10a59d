/*
 * Operations a panel offers so that keyboard and layout-height changes can drive its visibility.
 */
package io.rong.keyboard.core;

public interface IPanelConflictLayout {

    boolean isKeyboardShowing();

    boolean isViewVisible();

    void handleShow();

    void handleHide();

    void onKeyboardShowing(boolean isShowing);
}
