package cn.norvavio.work.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.view.View;

import cn.norvavio.work.base.widget.CustomDialog;

/**
 * Shows a message's action as the one row of a dialog; a tap on the row runs the listener.
 */
public class MessageDialogHelper {

    public static void showMessageDialog(CustomDialog dialog, Context context, String text,
                                         View.OnClickListener listener) {
        TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.bottom_menu_item, null, false);
        row.setText(text);
        row.setOnClickListener(listener);
        dialog.setCustomContent(row);
        dialog.show();
    }
}
