package cn.norvavio.moffice.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating button's menu: one row a label item, the label left of its round icon, stacked
 * above the button. A tap on a label or an icon goes to the content listener.
 */
public class RapidFloatingActionContent extends FloatingContentLayout {

    public interface RapidFloatingActionContentListener {
        void onLabelClick(int position, RFACLabelItem item);

        void onIconClick(int position, RFACLabelItem item);
    }

    private final List<RFACLabelItem> items = new ArrayList<RFACLabelItem>();
    private LinearLayout rows;
    private RapidFloatingActionContentListener contentListener;
    private int labelTextSizePx;
    private int itemPadding;
    private int iconTextInterval;
    private int labelItemRealSizePx;
    private int labelItemIconPadding;
    private IconShadow iconShadow;

    public RapidFloatingActionContent(Context context) {
        super(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        setContentView(rows);
    }

    @Override
    protected void onContentSet(View view) {
    }

    public void setOnRapidFloatingActionContentListener(RapidFloatingActionContentListener listener) {
        this.contentListener = listener;
    }

    public void setItems(List<RFACLabelItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /** Text size of the labels, in pixels; 0 keeps each item's own size. */
    public void setLabelTextSize(int px) {
        labelTextSizePx = px;
    }

    /** Space around each row. */
    public void setItemPadding(int px) {
        itemPadding = px;
    }

    public void setIconTextInterval(int px) {
        iconTextInterval = px;
    }

    public void setLabelItemRealSizePx(int px) {
        labelItemRealSizePx = px;
    }

    public void setLabelItemIconPadding(int px) {
        labelItemIconPadding = px;
    }

    /** The shadow drawn under each icon, or null for none. */
    public void setIconShadow(IconShadow shadow) {
        iconShadow = shadow;
    }

    /** The space between an icon and the menu's edge. */
    public int getItemIconAndParentPadding() {
        return itemPadding + labelItemIconPadding;
    }

    /**
     * Builds the rows again from the items and the sizes set.
     */
    public void rebuildItems() {
        rows.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final RFACLabelItem item = items.get(i);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            row.setPadding(itemPadding, itemPadding / 2, itemPadding, itemPadding / 2);

            TextView label = new TextView(getContext());
            label.setText(item.getLabel());
            label.setTextColor(item.getLabelColor());
            if (labelTextSizePx > 0) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSizePx);
            } else if (item.getLabelSize() > 0) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getLabelSize());
            }
            label.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (contentListener != null) {
                        contentListener.onLabelClick(position, item);
                    }
                }
            });
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelParams.rightMargin = iconTextInterval;
            row.addView(label, labelParams);

            ImageView icon = new ImageView(getContext());
            icon.setImageResource(item.getIconRes());
            icon.setPadding(labelItemIconPadding, labelItemIconPadding, labelItemIconPadding, labelItemIconPadding);
            if (iconShadow instanceof ShadowConfig) {
                ((ShadowConfig) iconShadow).attachTo(icon);
            }
            icon.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (contentListener != null) {
                        contentListener.onIconClick(position, item);
                    }
                }
            });
            int size = labelItemRealSizePx > 0 ? labelItemRealSizePx : LayoutParams.WRAP_CONTENT;
            row.addView(icon, new LinearLayout.LayoutParams(size, size));
            rows.addView(row);
        }
    }

    /** Lays the rows out again after the button moved. */
    public void refreshLayout() {
        rows.requestLayout();
        requestLayout();
    }
}
