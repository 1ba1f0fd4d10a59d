/*
 * A tab cell that inflates tab_item_layout into itself and keeps the icon, label and red-dot views
 * it finds there. On creation the icon gets its selected tint from the tab_item_icon_selected
 * colour. The setters only pass their values on to those child views.
 */
package cn.norvavio.work.homeview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.work.R;

public class TabItemView extends RelativeLayout {
    private HomeTabIconView iconView;
    private TextView labelView;
    private ImageView redPointView;

    public TabItemView(Context context) {
        this(context, null);
    }

    public TabItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.tab_item_layout, this, true);

        // The layout must declare this id as a HomeTabIconView, or the cast throws a
        // ClassCastException.
        iconView = (HomeTabIconView)findViewById(R.id.tab_item_icon);
        //选中时的图片颜色
        iconView.setSelectedIconColor(ContextCompat.getColor(getContext(), R.color.tab_item_icon_selected));

        labelView = (TextView)findViewById(R.id.tab_item_label);

        redPointView = (ImageView)findViewById(R.id.red_point);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setLabel(int id) {
        // Takes a string resource id, not literal text.
        labelView.setText(id);
    }

    public void setRedPointVisible(boolean visible) {
        // INVISIBLE keeps the dot's space in the layout, so showing or hiding it does not move the
        // other views.
        redPointView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
