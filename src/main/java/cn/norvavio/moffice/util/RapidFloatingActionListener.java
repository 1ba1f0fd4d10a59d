/*
 * Events shared by floating layout, button and content; FloatingActionController implements them.
 */
package cn.norvavio.moffice.util;

public interface RapidFloatingActionListener {
    void onButtonClick();

    void onDismiss();

    RapidFloatingActionButton getFloatingButton();

    void onSelected();

    void onDeselected();
}
