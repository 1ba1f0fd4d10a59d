/*
 * A reusable contact list row that inflates one shared layout, keeps its sub-views in public
 * fields, and on each bind shows or hides them by the item's UI type. Callers hold the row and
 * call bindContact for every item it displays; setText only changes the content text. A row is
 * rebound for different items, so each bind resets the full-width dividers and the label check box
 * before the switch sets the remaining views per type.
 */
package cn.norvavio.work.contact.widgets;

import cn.norvavio.work.contact.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.contact.adapter2.ContactListItem;

public class ContactItemView extends RelativeLayout {
    /**
     * All public view fields are assigned by initViews during construction and are null before it
     * runs.
     */
    public View normalContainer;
    public TextView contentText;
    public AssembleImageView iconView;
    public TextView labelView;
    public View lineDivider;
    public View rectDivider;
    public View fullLineDividerTop;
    public View fullLineDividerBottom;
    public CheckBox checkBox;
    public CheckBox labelCheckBox;

    public ContactItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Called from the constructor, so an override runs before a subclass's own field initialisers;
     * each child is looked up by id in the layout just inflated into this view.
     */
    protected void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.contact_list_common_item, this, true);
        normalContainer = view.findViewById(R.id.normal_container);
        contentText = (TextView) view.findViewById(R.id.contact_base_item_content);
        iconView = (AssembleImageView) view.findViewById(R.id.contact_base_item_icon);
        labelView = (TextView) view.findViewById(R.id.contact_base_item_label);
        lineDivider = view.findViewById(R.id.contact_base_item_line_divider);
        rectDivider = view.findViewById(R.id.contact_base_item_rect_divider);
        fullLineDividerBottom = view.findViewById(R.id.contact_base_item_full_line_divider_bottom);
        fullLineDividerTop = view.findViewById(R.id.contact_base_item_full_line_divider_top);
        checkBox = (CheckBox) view.findViewById(R.id.contact_base_item_check_box);

        labelCheckBox = (CheckBox) view.findViewById(R.id.contact_base_item_label_check_box);
    }

    /**
     * Empty hook called at the start of bindContact with the item's UI type, before any visibility
     * is set.
     */
    public void setViewType(int viewType) {
        // 子类可以配置viewType
    }

    /**
     * Applies the first and last dividers, hides the label check box, then picks visibilities by
     * UI type. Types not listed in the switch get only those shared resets, so their other views
     * keep whatever state an earlier bind left.
     */
    public void bindContact(final ContactListItem item, boolean multipleSelectEnabled) {
        setViewType(item.getUIContactType());
        final boolean isFull = item.isFirst();
        final boolean isLast = item.isLast();
        // The full-width top divider appears only on the first item and the bottom one only on the
        // last.
        fullLineDividerTop.setVisibility(isFull ? VISIBLE : GONE);
        fullLineDividerBottom.setVisibility(isLast ? VISIBLE : GONE);
        // Reset on every bind because only type 7 header rows turn it back on; without this a
        // rebound row would keep the previous item's check box.
        labelCheckBox.setVisibility(GONE);

        switch (item.getUIContactType()) {
            case 0:
            case 1:
            case 11:
                contentText.setVisibility(VISIBLE);
                iconView.setVisibility(GONE);
                // This group keeps the inner divider even on the last item, unlike the icon types
                // below.
                lineDivider.setVisibility(VISIBLE);
                checkBox.setVisibility(GONE);
                normalContainer.setVisibility(VISIBLE);
                labelView.setVisibility(GONE);
                rectDivider.setVisibility(GONE);
                break;

            case 3:
            case 5:
            case 10:
            case 12:
            case 13:
                contentText.setVisibility(VISIBLE);
                iconView.setVisibility(VISIBLE);
                normalContainer.setVisibility(VISIBLE);
                // The last item hides the inner divider because the full-width bottom divider is
                // shown there instead.
                lineDivider.setVisibility(isLast ? GONE : VISIBLE);
                checkBox.setVisibility(GONE);
                labelView.setVisibility(GONE);
                rectDivider.setVisibility(GONE);
                break;

            // Same as the icon types above except checkBox is not touched, so it keeps the
            // visibility from this row's previous bind.
            case 6:
                contentText.setVisibility(VISIBLE);
                iconView.setVisibility(VISIBLE);
                normalContainer.setVisibility(VISIBLE);
                lineDivider.setVisibility(isLast ? GONE : VISIBLE);
                labelView.setVisibility(GONE);
                rectDivider.setVisibility(GONE);
                break;

            // Section label row: the normal container is hidden, and only header items show the
            // label check box.
            case 7:
                contentText.setVisibility(GONE);
                iconView.setVisibility(GONE);
                lineDivider.setVisibility(GONE);
                normalContainer.setVisibility(GONE);
                labelCheckBox.setVisibility(item.isHeader() ? VISIBLE : GONE);
                checkBox.setVisibility(GONE);
                labelView.setVisibility(VISIBLE);
                rectDivider.setVisibility(GONE);
                break;

            // Spacer row that shows only the rectangular divider.
            case 8:
                contentText.setVisibility(GONE);
                iconView.setVisibility(GONE);
                lineDivider.setVisibility(GONE);
                normalContainer.setVisibility(GONE);
                checkBox.setVisibility(GONE);
                labelView.setVisibility(GONE);
                rectDivider.setVisibility(VISIBLE);
                break;
        }
    }

    public void setText(CharSequence text) {
        contentText.setText(text);
    }
}
