/*
 * Shows sort choices as radio buttons and stores one chosen sort for each folder and owner pair in
 * DocPreferences. bindListener reads the stored value to pre-check a button. It then hooks each
 * button so that a tap reports the choice and closes the dialog.
 */
package cn.norvavio.cloud.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.DocPreferences;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.widget.CustomDialog;

public class SortDialog extends CustomDialog {

    private RadioGroup radioGroup;
    private long folderId;
    private long ownerId;

    public SortDialog(Context context, long folderId, long ownerId) {
        super(context);
        setVisibilityAndTouch(false, false, TouchType.modeless_dismiss);
        clearContentPadding();
        View view = LayoutInflater.from(context).inflate(R.layout.cloud_sort_dialog, null);
        setCustomContent(view);
        this.folderId = folderId;
        this.ownerId = ownerId;
        radioGroup = (RadioGroup) view.findViewById(R.id.cloud_sort_dialog_radio_group);
    }

    private int getSortType() {
        // The preference key joins the two ids, so folder 12 and owner 34 give 12_34. saveSortType
        // builds the same key.
        String key = String.valueOf(folderId) + "_" + String.valueOf(ownerId);
        return DocPreferences.getInstance().getInt(key);
    }

    /**
     * Also overwrites the dialog's ids, so later reads use the key just written.
     */
    public void saveSortType(long folderId, long ownerId, int sortType) {
        this.folderId = folderId;
        this.ownerId = ownerId;
        String key = String.valueOf(this.folderId) + "_" + String.valueOf(this.ownerId);
        DocPreferences.getInstance().putInt(key, sortType);
    }

    public void bindListener(final SortListener listener) {
        int sortType = getSortType();
        // Only stored values 0 and 1 check a button, children 0 and 1 respectively. Any other
        // value leaves the group as inflated.
        switch (sortType) {
            case 0:
                final RadioButton modify = (RadioButton) radioGroup.getChildAt(0);
                modify.setChecked(true);
                break;
            case 1:
                final RadioButton nameEn = (RadioButton) radioGroup.getChildAt(1);
                nameEn.setChecked(true);
                break;
        }

        // Every child of the group is cast to RadioButton, so the group in the layout must hold
        // nothing else.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            final RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            radioButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    listener.onSortSelected((RadioButton) v);
                    // Tapping does not store the choice here, because saving goes through the
                    // separate saveSortType call.
                    SortDialog.this.dismiss();
                }
            });
        }
    }

    public interface SortListener {
        void onSortSelected(RadioButton v);
    }
}
