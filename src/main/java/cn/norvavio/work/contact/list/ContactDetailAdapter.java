/*
 * A ListView adapter for the rows of one contact's detail page. setData wraps a
 * ContactDetailInfoResult in the adapter2 ContactDetailAdapter, which supplies the count and the
 * row items. getView reuses row views through the ItemViewHolder kept in each view's tag, and
 * bindItem picks a header, spacer or normal layout from the item's flags. Normal rows can get
 * clickable content and phone or email icons that call the ContactActionListener. On the current
 * user's own page, one row can show storage usage loaded asynchronously through CloudClient.
 */
package cn.norvavio.work.contact.list;

import cn.norvavio.work.contact.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.base.ResourceUtil;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.SizeUtils;
import cn.norvavio.work.contact.adapter2.ContactItemInfo;
import cn.norvavio.work.contact.loaders.request.result.ContactDetailInfoResult;
import cn.norvavio.work.contact.widgets.ContactDetailItemView;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.space.MySpaceResult;
import cn.norvavio.work.yunsdk.model.space.SpaceListRequest;

public class ContactDetailAdapter extends BaseAdapter {
    private final String departmentLabel = "部门";
    private Context context;
    /**
     * Stays null until setData, so getCount is 0 and getEntry returns null before data arrives.
     */
    private cn.norvavio.work.contact.adapter2.ContactDetailAdapter dataSource;
    private ContactActionListener listener;

    public ContactDetailAdapter(Context context, ContactActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The constructor stores the holder as the view's tag, which getView reads back.
     * createItemView fills the fields.
     */
    class ItemViewHolder {
        ImageView iconView;
        View normalView;
        TextView contentView;
        TextView labelView;
        TextView extraView;
        View dividerView;
        View fullDividerView;
        View specialView;
        /**
         * Captured when the view is created so a recycled row that was recoloured can be reset to
         * its original text colours.
         */
        ColorStateList defaultContentColors;
        public ItemViewHolder(View view) {
            view.setTag(this);
        }
    }
    /**
     * Binds the given detail item to the holder's views.
     */
    private void bindItem(ItemViewHolder holder, final ContactItemInfo item, int position) {

        // This first value comes from isLocked; header rows and the last non-header row override
        // it below.
        holder.fullDividerView.setVisibility( item.isLocked()  ? View.VISIBLE : View.GONE);

        // Header-only rows show just the special divider view; the normal content is hidden.
        if (item.isHeaderOnly()) {
            holder.specialView.setVisibility(View.VISIBLE);
            holder.normalView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
            holder.fullDividerView.setVisibility(View.VISIBLE);
        } else {
            // The loaded detail result provides the contact id used to decide whether this is the
            // current user's own page.
            final ContactDetailInfoResult info = dataSource.getLoader();

            // Top-divider rows hide both the special and the normal views, leaving only the
            // divider lines.
            if (item.isTopDivider()) {
                holder.specialView.setVisibility(View.GONE);
                holder.normalView.setVisibility(View.GONE);
            } else {
                // isEnabled decides whether the subtitle label is shown.
                boolean isInvitedUser = item.isEnabled();
                holder.specialView.setVisibility(View.GONE);
                holder.normalView.setVisibility(View.VISIBLE);

                if (isInvitedUser) {
                    holder.labelView.setVisibility(View.VISIBLE);
                    holder.labelView.setText(item.getSubtitle());
                } else {

                    holder.labelView.setVisibility(View.GONE);
                }
                holder.dividerView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
                // The content text comes from the hint and is shown only when isBottomDivider is
                // set.
                if (item.isBottomDivider()) {
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.contentView.setText(item.getHint());
                } else {
                    holder.contentView.setVisibility(View.GONE);
                }

                if (item.isShowArrow()) {
                    holder.extraView.setVisibility(View.VISIBLE);
                    holder.extraView.setText(item.getIconUrl());
                } else {
                    holder.extraView.setVisibility(View.GONE);
                }

                // Content is made tappable only on another person's page. On the user's own page
                // the row falls back to plain text.
                boolean isSelfContact = SessionStorage.isCurrentUser(info.getContact().getContactId());
                // A tapped row passes its hint to onPhoneClick, with repeated taps filtered by
                // DebouncedClickListener.
                if (!isSelfContact && item.isShowDivider()) {
                    holder.contentView.setEnabled(true);
                    holder.contentView.setTextColor(context.getResources().getColor(R.color.contact_detail_send_msg_text_color));
                    holder.contentView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View view) {
                            listener.onPhoneClick(item.getHint());
                        }
                    });
                } else {
                    // Recycled views may still carry a listener and colour from an earlier row, so
                    // both are reset here.
                    holder.contentView.setOnClickListener(null);
                    holder.contentView.setClickable(false);
                    holder.contentView.setTextColor(holder.defaultContentColors);
                }
                // department rows of other contacts are highlighted when the company setting allows it
                boolean flagThree = CompanySettingsUtils.getInstance().isFlagThree();
                // The row qualifies by comparing its subtitle with the literal text, and flagThree
                // is always true inside this branch. The extra text is recoloured only when
                // isShowArrow is set.
                if (!isSelfContact && "部门".equals(item.getSubtitle()) && flagThree) {
                    holder.contentView.setEnabled(flagThree);
                    holder.contentView.setTextColor(context.getResources().getColor(R.color.contact_detail_send_msg_text_color));
                    if (item.isShowArrow())
                        holder.extraView.setTextColor(
                                context.getResources().getColor(R.color.contact_detail_send_msg_text_color));
                }
                // isShowDivider sets the phone icon and isShowBadge the email icon. If both are
                // set, the email image and listener are applied last and replace the phone ones.
                if (item.isClickable()) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    if (item.isShowDivider()) {
                        holder.iconView.setImageResource(R.drawable.contact_detail_phone_ic);
                        holder.iconView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View view) {
                                listener.onPhoneClick(item.getHint());
                            }
                        });

                    }
                    if (item.isShowBadge()) {
                        holder.iconView.setImageResource(R.drawable.contact_detail_email_ic);
                        holder.iconView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View view) {
                                listener.onEmailClick(item.getHint());
                            }
                        });
                    }
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
                // On the user's own page, an isFullWidth row shows the extra view even when
                // isShowArrow hid it, and fills it asynchronously.
                if (isSelfContact) {
                    if (item.isFullWidth()) {
                        holder.extraView.setVisibility(View.VISIBLE);
                        loadSpaceInfo(info.getContact().getContactId(), holder.extraView);
                    }
                }
            }

            // The last non-header row drops its inset divider and shows the full-width one
            // instead.
            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
                holder.fullDividerView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * The text is cleared first so a recycled view doesn't keep an older row's value while the
     * request runs. On error it stays empty. On success, used and total sizes and their percentage
     * are formatted into a string resource before the result is posted to the view.
     */
    private void loadSpaceInfo(String contactId, final TextView view) {
        view.setText("");
        SpaceListRequest request = new SpaceListRequest();
        CloudClient.getApiClient().execute(request, new RequestCallback<SpaceListRequest, MySpaceResult>() {
            @Override
            public void onSuccess(SpaceListRequest request, MySpaceResult response) {
                final String sizeUsed = SizeUtils.formatSize(response.getUsed());
                final String sizeTotal = SizeUtils.formatSize(response.getTotal());
                String percent = SizeUtils.formatPercent(response.getUsed(), response.getTotal());
                final boolean almostFull = SizeUtils.isAlmostFull(response.getUsed(), response.getTotal());
                String tmp = String.format(
                        context.getResources().getString(R.string.contact_chatroom_setting_space),
                        sizeUsed, sizeTotal, percent);

                final String text = tmp;
                view.post(new Runnable() {//make sure this is from the main thread
                    @Override
                    public void run() {
                        SpannableString content = new SpannableString(text);
                        // When almost full, the span covers the text between the first "(" and the
                        // first ")". For a text like "Used 9 GB (90%)", "(" is at 10, so start
                        // becomes 11, and ")" is at 14, which colours "90%".
                        if (almostFull) {
                            int start = text.indexOf("(");
                            int end = text.indexOf(")");
                            start = start + 1;
                            content.setSpan(
                                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.phone_home_color_red)),
                                    start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        view.setText(content);
                    }
                });
            }
            @Override
            public void onError(SpaceListRequest request, ClientException clientException, ServiceException serviceException) {
            }
        });
    }

    /**
     * Each child view is looked up once here and kept in the holder, so later binds skip
     * findViewById.
     */
    public View createItemView(ViewGroup parent) {
        View itemView = new ContactDetailItemView(parent.getContext());
        ItemViewHolder holder = new ItemViewHolder(itemView);
        holder.iconView = (ImageView) itemView.findViewById(R.id.extra_icon);
        holder.contentView = (TextView) itemView.findViewById(R.id.content);
        holder.defaultContentColors = holder.contentView.getTextColors();
        holder.normalView = itemView.findViewById(R.id.spec_normal);
        holder.labelView = ((TextView) itemView.findViewById(R.id.label));
        holder.extraView = ((TextView) itemView.findViewById(R.id.extra));
        holder.dividerView = itemView.findViewById(R.id.line_divider);
        holder.fullDividerView = itemView.findViewById(R.id.line_divider_full);
        holder.specialView = itemView.findViewById(R.id.divider);
        return itemView;
    }
    public ContactItemInfo getEntry(int index) {
        return dataSource != null ? dataSource.getDetailItem(index) : null;
    }

    /**
     * Binds the item at the given position and sets the row's click listener.
     */
    public void bindView(View view, ItemViewHolder holder, int position) {
        ContactItemInfo entry = getEntry(position);
        bindItem(holder, entry, position);
        View.OnClickListener clickListener = entry.getClickListener();
        // The row listener is set or cleared on every bind, so a recycled view never keeps the
        // previous row's click action.
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        } else {
            view.setOnClickListener(null);
        }
    }

    public interface ContactActionListener {
        void onPhoneClick(String phone);
        void onEmailClick(String email);
    }

    /**
     * A new wrapper is built on each call, and the list is redrawn from it right away.
     */
    public void setData(ContactDetailInfoResult contactDetailInfoResult) {
        dataSource = new cn.norvavio.work.contact.adapter2.ContactDetailAdapter(contactDetailInfoResult, context);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return dataSource != null ? dataSource.getCount() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getEntry(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built only when there is no recycled view. Otherwise the existing holder is
        // read from the tag and rebound.
        View itemView = convertView == null ? createItemView(parent) : convertView;
        bindView(itemView, (ItemViewHolder) itemView.getTag(), position);
        return itemView;
    }
}
