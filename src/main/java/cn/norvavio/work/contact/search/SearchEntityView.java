package cn.norvavio.work.contact.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.work.contact.AppRes;

public class SearchEntityView extends LinearLayout {

    public TextView nameView;
    public CheckBox checkBox;

    public SearchEntityView(Context context) {

        super(context);
        LayoutInflater.from(context).inflate(AppRes.LayoutRes.contact_search_entity_sub_item, this, true);
        bindViews();
    }

    private void bindViews() {

        nameView = (TextView)findViewById(AppRes.IdRes.entity_name);
        checkBox = (CheckBox)findViewById(AppRes.IdRes.entity_checkbox);
        // Not clickable, so taps reach the row; the box only shows the state pushed through
        // setEntity.
        checkBox.setClickable(false);
    }

    public void setEntity(String name, boolean checked) {

        nameView.setText(name);
        checkBox.setChecked(checked);
    }

    public void setCheckVisible(boolean visible) {

        // GONE rather than INVISIBLE, so a hidden box takes no space in the row.
        checkBox.setVisibility(visible ? VISIBLE : GONE);
    }
}
