/*
 * Builds a dialog that inflates a three-entry add menu and forwards a debounced tap on any entry
 * to one caller-supplied listener. The constructor inflates the layout before wiring clicks,
 * because bindClick looks each entry up in contentView.
 */
package cn.norvavio.cloud.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.norvavio.cloud.R;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.widget.CustomDialog;

public class AddDialog extends CustomDialog {

    private View contentView;

    public AddDialog(Context context, final AddItemListener listener) {
        super(context);
        setVisibilityAndTouch(false, false, TouchType.modeless_dismiss);
        clearContentPadding();
        contentView = LayoutInflater.from(context).inflate(R.layout.cloud_file_add_dialog, null);
        setCustomContent(contentView);
        // All three entries share the same listener, so the listener tells them apart by the id of
        // the View it receives.
        bindClick(R.id.cloud_add_dialog_add_folder, listener);
        bindClick(R.id.cloud_add_dialog_upload_file, listener);
        bindClick(R.id.cloud_add_dialog_upload_pic, listener);
    }

    private void bindClick(int id, final AddItemListener listener) {
        contentView.findViewById(id).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                listener.onAddItemClick(v);
            }
        });
    }

    public interface AddItemListener {
        void onAddItemClick(View v);
    }
}
