/*
 * A list row view showing an entity's name with a checkbox, inflated from a layout into itself;
 * callers set the name and checked state together and can hide the box.
 */
package cn.norvavio.work.contact.search;

import cn.norvavio.work.contact.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;


public class SearchEntityView extends LinearLayout {

    public TextView nameView;
    public CheckBox checkBox;

    public SearchEntityView(Context context) {

        super(context);
        LayoutInflater.from(context).inflate(R.layout.contact_search_entity_sub_item, this, true);
        bindViews();
    }

    private void bindViews() {

        nameView = (TextView)findViewById(R.id.entity_name);
        checkBox = (CheckBox)findViewById(R.id.entity_checkbox);
        // The box does not react to taps itself; its state changes only through setEntity.
        checkBox.setClickable(false);
    }

    public void setEntity(String name, boolean checked) {

        nameView.setText(name);
        checkBox.setChecked(checked);
    }

    public void setCheckVisible(boolean visible) {

        checkBox.setVisibility(visible ? VISIBLE : GONE);
    }
}
