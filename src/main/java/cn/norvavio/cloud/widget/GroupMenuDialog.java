/*
 * Shows an option menu for a group, with the creator's avatar and the group name in a header above
 * a vertical list of actions. setData stores the group and builds the action list, onCreateView
 * inflates the views and attaches the adapter, and onResume fills the header, so setData has to
 * run before the dialog resumes. The list always holds a configure entry and adds a recycle entry
 * only when the user's role is admin or creator. Taps report back through the listener kept by the
 * base dialog, and cancelling also reports, passing the dialog's root view.
 */
package cn.norvavio.cloud.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.helper.NoOp;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.contacts.common.widgets.image.ImageKey;
import cn.norvavio.work.yunsdk.model.bean.AbstractData;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

public class GroupMenuDialog extends BaseFileDialog {

    private AssembleImageView icon;
    private TextView nameView;
    private TextView authorView;
    private TextView titleView;
    private ImageView starView;
    private ImageView blankView;
    private RecyclerView recyclerView;
    private OpAdapter adapter;
    /**
     * Keyed by list position, since the adapter reads entries with items.get(position), so keys
     * need to run 0, 1 and so on with no gaps.
     */
    private SparseArray<MenuOption> items = new SparseArray<>(20);
    private GroupInfo groupInfo;
    private String groupType;
    private int position;

    private void bindHeader() {
        nameView.setVisibility(View.GONE);
        authorView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);

        // imageKey stays null when the creator id is empty, and that null is passed on to
        // setResource.
        ImageKey imageKey = null;
        String uid = groupInfo.getCreator().getId();
        if (!TextUtils.isEmpty(uid)) {
            imageKey = new ImageKey(uid);
        }
        icon.setDefaultDrawable(R.drawable.contacts_public_group_default_ic);
        icon.setResource(imageKey);
        titleView.setText(groupInfo.getName());
        starView.setVisibility(View.GONE);
    }

    private void buildMenuItems(GroupInfo groupInfo, String type) {
        items.clear();
        MenuOption item = new MenuOption();
        item.iconId = R.id.cloud_dialog_configure;
        item.visible = true;
        item.titleId = R.string.cloud_file_view_item_configure;
        item.iconResId = R.drawable.cloud_file_group_settings;
        items.put(0, item);
        // The adapter gives each row iconId as its view id, so the tapped view's id tells
        // configure from recycle.
        if (isAdminOrCreator()) {
            item = new MenuOption();
            item.iconId = R.id.cloud_dialog_del;
            item.visible = true;
            item.titleId = R.string.cloud_recycle_doc;
            item.iconResId = R.drawable.cloud_file_garbage;
            items.put(1, item);
        }
    }

    private boolean isAdminOrCreator() {
        boolean adminOrCreator = false;
        // Returns false when no group is set, or when its user role is empty or anything other
        // than the exact strings admin or creator.
        if (groupInfo != null && (groupInfo instanceof GroupInfo)) {
            String userRole = groupInfo.getUserRole();
            if (!TextUtils.isEmpty(userRole) && ("admin".equals(userRole) || "creator".equals(userRole))) {
                adminOrCreator = true;
            }
        }
        return adminOrCreator;
    }

    @Override
    public void setData(AbstractData fileInfo, AbstractData sender, int position, OnOptionClickListener listener) {
        // Non-group data is ignored, which leaves any earlier group, listener and items in place.
        if (fileInfo instanceof GroupInfo) {
            this.groupInfo = (GroupInfo) fileInfo;
            this.listener = listener;
            this.groupType = this.groupInfo.getType();
            this.position = position;
            buildMenuItems(this.groupInfo, this.groupType);
        } else {
            NoOp.doNothing();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel, including the outside touch enabled in onCreateView, still notifies the
        // listener, with the dialog's root view as the clicked view.
        listener.onClick(this, getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloud_file_menu_dialog, container, false);
        getDialog().setCanceledOnTouchOutside(true);

        icon = (AssembleImageView) view.findViewById(R.id.cloud_op_file_icon);
        nameView = (TextView) view.findViewById(R.id.cloud_op_file_name);
        authorView = (TextView) view.findViewById(R.id.cloud_op_file_author);
        titleView = (TextView) view.findViewById(R.id.cloud_op_dict_name);
        starView = (ImageView) view.findViewById(R.id.cloud_op_file_star);
        blankView = (ImageView) view.findViewById(R.id.image_blank);

        recyclerView = (RecyclerView) view.findViewById(R.id.CloudRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(inflater.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new OpAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        // bindHeader reads groupInfo, so it depends on setData having run before resume.
        bindHeader();
        starView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onClick(GroupMenuDialog.this, v);
                }
            }
        });

        // blankView stays as the layout leaves it unless the list holds more than two entries.
        if (items.size() > 2) {
            blankView.setVisibility(View.GONE);
        }
        super.onResume();
    }

    class OpAdapter extends RecyclerView.Adapter<OptionViewHolder> {

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onViewRecycled(OptionViewHolder holder) {
            super.onViewRecycled(holder);
            // Resets the row's id on recycle so that a reused row does not carry the previous
            // option's id until its next bind.
            holder.optionLayout.setId(R.id.cloud_file_op);
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            // Rows start hidden and are shown only when items has an entry at this position.
            holder.optionLayout.setVisibility(View.GONE);
            holder.blankImage.setVisibility(View.GONE);
            MenuOption item = items.get(position);
            if (item != null) {
                holder.optionLayout.setId(item.iconId);
                holder.optionLayout.setVisibility(View.VISIBLE);
                holder.optionName.setText(item.titleId);
                holder.optionIcon.setImageResource(item.iconResId);

                int itemsSize = items.size();
                // The blank image goes under the last row of a short list. With two entries,
                // position 1 shows it, and with three or more, no row does.
                if (itemsSize < 3 && position == itemsSize - 1) {
                    holder.blankImage.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View optionLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cloud_file_op_item, viewGroup, false);
            return new OptionViewHolder(optionLayout);
        }
    }
}
