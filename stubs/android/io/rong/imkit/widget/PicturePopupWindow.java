package io.rong.imkit.widget;

import android.widget.PopupWindow;

/** Stand-in for the RongCloud IM kit's picture menu: a popup window over the picture viewer. */
public class PicturePopupWindow extends PopupWindow {
}
