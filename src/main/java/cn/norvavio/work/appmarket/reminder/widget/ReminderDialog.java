package cn.norvavio.work.appmarket.reminder.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

/**
 * Dialog listing a few choices, one of them checked. Picking one tells the listener; the caller
 * decides whether the dialog closes.
 */
public class ReminderDialog extends Dialog {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final RadioGroup group;
    private OnItemSelectedListener listener;

    public ReminderDialog(Context context) {
        super(context);
        group = new RadioGroup(context);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(group);
        setContentView(scroll);
    }

    public void setDialogTitle(int titleRes) {
        setTitle(titleRes);
    }

    public void setItems(String[] labels, OnItemSelectedListener listener) {
        this.listener = listener;
        group.removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(i + 1);
            button.setText(labels[i]);
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(index);
                }
            });
            group.addView(button);
        }
    }

    protected void onItemClick(int index) {
        if (listener != null) {
            listener.onItemSelected(index);
        }
    }

    public void setSelectedIndex(int index) {
        group.check(index + 1);
    }
}
