/*
 * Shows a contact list in an Android list view. Counting and item lookup go to a
 * BaseContactAdapter chosen by setDataSource, while this class builds and binds the row views
 * itself. getView reuses or creates a ContactItemView carrying a ContactItemHolder tag. bindView
 * then fetches the item from the data source, lets the row view render it, and attaches click,
 * long-click and avatar handling by UI contact type. selectedPosition doubles as the checkbox
 * switch, since any value above -1 shows checkboxes. Taps reach the registered
 * ContactActionListener through a shared 300 ms window.
 */
package cn.norvavio.work.contact.list;

import cn.norvavio.work.contact.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.norvavio.work.base.contacts.addressbook.util.AvatarUrls;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.DimWatermarkDrawable;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.util.TypeCheckUtils;
import cn.norvavio.work.contact.ContactBaseActivity;
import cn.norvavio.work.contact.adapter2.BaseContactAdapter;
import cn.norvavio.work.contact.adapter2.ChatroomUserAdapter;
import cn.norvavio.work.contact.adapter2.ContactItem;
import cn.norvavio.work.contact.adapter2.ContactRoleAdapter;
import cn.norvavio.work.contact.adapter2.ContactsListAdapter;
import cn.norvavio.work.contact.adapter2.GroupContactAdapter;
import cn.norvavio.work.contact.adapter2.RecentContactAdapter;
import cn.norvavio.work.contact.adapter2.TeamContactAdapter;
import cn.norvavio.work.contact.widgets.ContactItemView;

public class ContactListAdapter extends BaseAdapter {

    /**
     * Set only by the first createView call; later calls keep that first parent.
     */
    protected ViewGroup parentGroup;
    protected BaseContactAdapter dataSource;
    /**
     * Starts as a no-op listener so click handlers can dispatch before setListener is called.
     */
    protected ContactActionListener listener = new NoOpContactActionListener();

    /**
     * -1 hides checkboxes; the value is read both when setDataSource builds a data source and on
     * every bind.
     */
    protected int selectedPosition = -1;

    /**
     * Default listener that ignores clicks and long clicks.
     */
    class NoOpContactActionListener extends ContactActionListener {

        @Override
        public void onItemClick(ContactItem item) {

        }

        @Override
        public void onItemLongClick(ContactItem item) {

        }

    }

    /**
     * Base for click callbacks; the row click handler calls dispatchClick rather than onItemClick,
     * so the time window always applies.
     */
    public abstract static class ContactActionListener {
        /**
         * Static, so one window is shared by every listener instance of every subclass: a tap on
         * one list suppresses a tap on another within 300 ms. Starting at -1 lets the first click
         * through.
         */
        protected static long lastClickTime = -1;

        public void onItemClick(ContactItem item) {
        }

        /**
         * Final so subclasses cannot skip the window. Example: clicks at 1000 ms and 1200 ms
         * differ by 200, so the second is dropped and the stored time stays 1000; a third at 1350
         * differs by 350 and fires. Math.abs also lets a click through if the clock moves back by
         * 300 ms or more.
         */
        public final void dispatchClick(ContactItem item) {
            long clickCurrentTime = System.currentTimeMillis();
            if (Math.abs(clickCurrentTime - lastClickTime) >= 300L) {
                onItemClick(item);
                lastClickTime = clickCurrentTime;
            }
        }

        public void onItemLongClick(ContactItem item) {
            ;
        }
    }

    /**
     * Runs on every getView; only rows hosted in a ContactBaseActivity get a transparent
     * background, and the cast requires the row to be a ViewGroup.
     */
    private void configureViewGroup(View view) {
        Context cxt = view.getContext();
        if (cxt instanceof ContactBaseActivity) {
            DimWatermarkDrawable.setTransparentBackground((ViewGroup) view);
        }
    }

    public ContactListAdapter() {
    }

    /**
     * Builds a fresh row and caches its child views in a ContactItemHolder set as the tag, which
     * bindContact and bindActions read back.
     */
    public View createView(ViewGroup parent) {
        if (this.parentGroup == null)
            this.parentGroup = parent;

        ContactItemHolder holder = new ContactItemHolder();
        ContactItemView contactItemView = new ContactItemView(parent.getContext());
        holder.nameView = contactItemView.contentText;
        holder.avatarView = contactItemView.iconView;
        holder.subtitleView = contactItemView.labelView;
        holder.checkBox = contactItemView.checkBox;
        holder.selectBox = contactItemView.labelCheckBox;
        contactItemView.setTag(holder);
        return contactItemView;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Replaces the data source by type code 0 to 6 and notifies observers; an unknown code keeps
     * the previous data source but still refreshes. Case 0 names the adapter2 class by full path
     * because it shares this class's simple name.
     */
    public void setDataSource(Context context, ResultBase2 dataSet, int contactType) {
        switch (contactType) {
            case 0:
                this.dataSource = new cn.norvavio.work.contact.adapter2.ContactListAdapter(dataSet, context,
                        selectedPosition);
                break;
            case 1:
                // GroupContactAdapter receives only whether checkboxes are on, not the position
                // itself.
                this.dataSource = new GroupContactAdapter(dataSet, context, selectedPosition > -1 ? true : false);
                break;
            case 2:
                this.dataSource = new ContactRoleAdapter(dataSet, context);
                break;
            case 3:
                this.dataSource = new TeamContactAdapter(dataSet, context);
                break;
            case 4:
                this.dataSource = new RecentContactAdapter(dataSet, context);
                break;
            case 5:
                this.dataSource = new ContactsListAdapter(dataSet, context, selectedPosition);
                break;
            case 6:
                this.dataSource = new ChatroomUserAdapter(dataSet, context, selectedPosition);
                break;
            default:
                break;
        }
        refresh();
    }

    public void bindView(final View view, int position) {
        // getView only asks for positions below getCount, which is 0 while dataSource is null.
        final ContactItem item = this.dataSource.getItem(position);
        ContactItemHolder holder = (ContactItemHolder) view.getTag();
        // bindActions runs second, so its name text and avatar settings overwrite anything
        // bindContact's row rendering put on those same views.
        bindContact(view, item, selectedPosition > -1 ? true : false);
        bindActions(view, item, selectedPosition > -1 ? true : false);
    }

    /**
     * Lets the row view render the item, then records its UI type and contact id in the holder
     * fields viewType and displayName.
     */
    protected void bindContact(View view, ContactItem item, boolean showCheckbox) {

        final ContactItemHolder holder = (ContactItemHolder) view.getTag();
        int type = item.getUIContactType();
        ((ContactItemView) view).bindContact(item, showCheckbox);

        holder.viewType = type;
        holder.displayName = item.getContactId();
    }

    /**
     * Clears the image and cancels any pending load tied to the view, so a recycled row does not
     * later receive the previous contact's portrait. The argument must be an AssembleImageView.
     */
    protected void resetPortrait(ImageView imageView) {
        ((AssembleImageView) imageView).reset();
        RequestLoader2.getInstance().getImageLoader().cancelForView(imageView);
    }

    protected void loadPortrait(ImageView imageView, ContactItem contact) {
        RequestLoader2
                .getInstance()
                .getImageLoader()
                .load(contact.getPortrait(), contact.getNickname(), imageView,
                        R.drawable.contacts_public_user_default_loading_ic);
    }

    /**
     * Passes no url or name, leaving the resource argument as the only image source, drawn with
     * the circle flag on.
     */
    protected void setDefaultPortrait(AssembleImageView imageView, int resource) {
        imageView.setCircleFlag(true);
        RequestLoader2.getInstance().getImageLoader().load(null, null, imageView, resource);
    }

    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds listeners on every bind because rows are recycled: the long-click listener is
     * cleared first and set again only for the types that support it.
     */
    protected void bindActions(final View view, final ContactItem item, final boolean showCheckbox) {
        ContactItemHolder holder = (ContactItemHolder) view.getTag();
        view.setOnLongClickListener(null);
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Type 8 rows ignore taps; other types go through dispatchClick, whose static 300
                // ms window sits on top of this listener's own debouncing.
                if (item.getUIContactType() != 8
                        && ContactListAdapter.this.listener != null) {
                    ContactListAdapter.this.listener.dispatchClick(item);
                }
            }
        });

        String nickName = item.getNickname();
        switch (item.getUIContactType()) {
            case 0:
                holder.nameView.setText(nickName);
                holder.avatarView.setImageDrawable(null);
                break;
            case 1:
                holder.nameView.setText(nickName);
                holder.avatarView.setImageDrawable(null);
                break;
            case 11:
                holder.nameView.setText(nickName);
                holder.avatarView.setImageDrawable(null);
                break;
            case 3:
                holder.nameView.setText(nickName);
                resetPortrait(holder.avatarView);
                setDefaultPortrait(holder.avatarView, R.drawable.contact_structure_ic);
                break;
            case 4:
                holder.nameView.setText(nickName);
                resetPortrait(holder.avatarView);
                setDefaultPortrait(holder.avatarView, R.drawable.contact_mared_group_ic);
                break;
            case 5:
                holder.nameView.setText(nickName);
                resetPortrait(holder.avatarView);
                setDefaultPortrait(holder.avatarView, R.drawable.contact_multi_sessions_ic);
                break;
            case 6:
                holder.nameView.setText(nickName);
                loadPortrait(holder.avatarView, item);
                break;
            // Type 7 puts the text in the subtitle rather than the name and drops the click
            // listener set above, so the row does not react to taps.
            case 7:
                holder.subtitleView.setText(nickName);
                holder.avatarView.setImageDrawable(null);
                view.setOnClickListener(null);
                break;
            case 10: {
            	holder.nameView.setText(nickName);
                holder.avatarView.setCircleFlag(true);
                holder.avatarView.setDefaultDrawable(R.drawable.contact_multi_sessions_ic);
                // An empty portrait falls back by contact type: isKindOne types get the default
                // avatar URL, others the default avatar key.
                String portrait = item.getPortrait();
                if(TextUtils.isEmpty(portrait)){
                	if(TypeCheckUtils.isKindOne(item.getContactType())){
                		portrait = AvatarUrls.getDefaultAvatarUrl();
                	}else{
                		portrait = AvatarUtils.getDefaultAvatarKey();
                	}
                }
                RequestLoader2
		                .getInstance()
		                .getImageLoader()
		                .load(portrait, item.getNickname(), holder.avatarView,
		                        R.drawable.contact_multi_sessions_ic);
            	break;
            }
            case 12:
                holder.nameView.setText(nickName);
                resetPortrait(holder.avatarView);
                setDefaultPortrait(holder.avatarView, R.drawable.contact_marked_contact_ic);
                break;
            case 13:
                holder.nameView.setText(item.getNickname());
                resetPortrait(holder.avatarView);
                setDefaultPortrait(holder.avatarView, R.drawable.contact_discussion_ic);
                break;
            default:
                break;
        }

        switch (item.getUIContactType()) {
            // 支持长按事件
            case 0:
            case 1:
            case 6:
            case 10:
            case 11:
                // Returns true to consume the long press so it is not also handled as a click.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onItemLongClick(item);
                        }
                        return true;
                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    public int getCount() {
        return dataSource != null ? dataSource.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Items are taken from dataSource inside bindView, so getItem always returns null and
        // every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A null view means nothing to recycle; a passed view must come from createView and carry
        // a ContactItemHolder tag.
        if (view == null) {
            view = createView(parent);
        }
        bindView(view, position);
        configureViewGroup(view);
        return view;
    }
}
