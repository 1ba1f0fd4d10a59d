/*
 * Base class for bottom option menus about one file: subclasses receive the file, its group, an
 * integer type code and a click listener through setData, and this class supplies the shared
 * window styling and a row holder that forwards option taps. onCreate retains the fragment and
 * applies a custom style, and onStart stretches the dialog window to full width, wraps its height
 * and docks it to the bottom of the screen. The protected listener is the shared state: rows read
 * it at tap time, so taps before a listener is stored do nothing.
 */
package cn.norvavio.cloud.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.cloud.R;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.yunsdk.model.bean.AbstractData;

public abstract class BaseFileDialog extends DialogFragment {

    /**
     * Implementations take the generic data items, keep the listener in the protected field and
     * decide what the integer type code means.
     */
    public abstract void setData(
            AbstractData file, AbstractData group,
            final int type, OnOptionClickListener listener);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and the data stored through setData, when the activity is
        // recreated on a configuration change such as rotation.
        this.setRetainInstance(true);
        this.setStyle(STYLE_NORMAL, R.style.cloud_custom_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window already exist by onStart, which is why the layout params are
        // changed here rather than in onCreate.
        Window dialogWindow = this.getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    /**
     * The option argument is the tapped view, so receivers tell options apart by its view id.
     */
    public interface OnOptionClickListener {

        void onClick(BaseFileDialog dialog, View option);

    }

    /**
     * Kept as an inner class so the click handler can reach the enclosing dialog and its current
     * listener.
     */
    class OptionViewHolder extends RecyclerView.ViewHolder {

        LinearLayout optionLayout;
        ImageView optionIcon;
        ImageView blankImage;
        TextView optionName;
        View divider;

        public OptionViewHolder(View itemView) {
            super(itemView);
            blankImage = (ImageView) itemView.findViewById(R.id.image_blank);
            optionLayout = (LinearLayout) itemView.findViewById(R.id.cloud_file_op);
            optionIcon = (ImageView) itemView.findViewById(R.id.cloud_file_op_label);
            optionName = (TextView) itemView.findViewById(R.id.cloud_file_op_name);
            divider = itemView.findViewById(R.id.cloud_op_dialog_divider);
            optionLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    // The listener is read when the tap happens, not when the row is built, so one
                    // stored after the rows exist still receives taps.
                    if (listener != null) {
                        listener.onClick(BaseFileDialog.this, v);
                    }
                }
            });
        }
    }

    /**
     * iconId is a view id given to the row, titleId a string resource and iconResId a drawable
     * resource.
     */
    class MenuOption {
        public int iconId;
        public int titleId;
        public int iconResId;
        public boolean visible;
    }

    protected OnOptionClickListener listener;
}
