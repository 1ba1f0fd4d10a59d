/*
 * Drives a group chat settings list made of one header row, the member rows handled by the parent
 * adapter, and one footer of settings rows. setChatroom is the entry point: it derives the user's
 * role from getMyRole and the team type from the decoded room id, rebuilds the add/remove member
 * options, and asks any existing footer to load the file-message switch and the storage usage.
 * Clicks on avatar, star, options and footer rows are forwarded to the listener, often only when
 * isAdmin or the team type allows it. Network and IM callbacks post their view updates through a
 * Handler on the main looper. Header and footer bind nothing until a Chatroom has been set.
 */
package cn.norvavio.work.echat.chatsetting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.cloud.CloudGroupManager;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.cloud.vfs.ListCallback;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.DecodedId;
import cn.norvavio.work.base.ResourceUtil;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.contacts.common.widgets.image.ImageKey;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.SizeUtils;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.holder.TextHolder;
import cn.norvavio.work.echat.message2.CloudRequests;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.space.GroupSpaceRequest;
import cn.norvavio.work.yunsdk.model.space.GroupSpaceResult;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.utils.EChatSettingUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatRoomSettingAdapter extends EChatConversationSettingAdapter<ChatSettingListener> implements ChatSettingView {

    /**
     * Room being shown; stays null until setChatroom or setAdmin, and both bind methods skip their
     * work while it is null.
     */
    private Chatroom mChatroom;
    /**
     * Owner and admin flags are derived only in setChatroom, from role 1 and role 2 respectively.
     */
    private boolean mIsOwner = false;
    private boolean mIsAdmin = false;
    /**
     * Ids passed to setSelectedIds; only their count is used, as the footer follow count.
     */
    private ArrayList<String> mMemberIds;
    // 2: 部门群, 3: 普通群
    private int mTeamType = 3;
    /**
     * Last footer holder the RecyclerView created; null until then, so setChatroom can refresh the
     * asynchronous footer parts only after the footer exists.
     */
    private FooterViewHolder mFooterViewHolder;
    /**
     * Becomes true once the switch fetch returns a non-null value; together with
     * mFileMsgSwitchLoaded it keeps updateFileMsgSwitch from touching the switch again.
     */
    private boolean mSwitcherIsSet = false;
    /**
     * Set to true right before the switch fetch starts, so the fetch is issued at most once for
     * this adapter even if setChatroom runs again.
     */
    private AtomicBoolean mFileMsgSwitchLoaded = new AtomicBoolean(false);

    public ChatRoomSettingAdapter(ArrayList<UserInfo> users, List<MembersOpt> memberOpts) {
        super(users, memberOpts);
    }

    /**
     * True for both owner and admin; it gates avatar picking, the ADD/REMOVE options, description
     * editing, the file-message switch and the cap on visible members.
     */
    private boolean isAdmin() {
        return mIsAdmin || mIsOwner;
    }

    @Override
    public void setChatroom(Chatroom chatroom) {
        // Role codes from the existing comment map to two separate flags, so an owner has mIsAdmin
        // false and relies on isAdmin for admin rights.
        mChatroom = chatroom;
        // 1: 群主, 2: 管理员
        mIsOwner = chatroom.getMyRole() == 1;
        mIsAdmin = chatroom.getMyRole() == 2;

        // The decoded contact type becomes mTeamType; for example a type of 2 makes
        // isStructureTeam true, which hides the exit button for the owner and blocks name and
        // description editing.
        if (mChatroom != null) {
            String chatId = mChatroom.getId();
            DecodedId contactId = ContactIdCodec.decodeId(chatId);
            mTeamType = contactId.contactType;
        }

        // The options list is reused when present and cleared first, so repeated setChatroom calls
        // never add ADD and REMOVE twice.
        if (memberOpts == null)
            memberOpts = new ArrayList<MembersOpt>();
        else
            memberOpts.clear();

        // Only owners and admins get the add and remove member options; other users end with an
        // empty list.
        if (isAdmin()) {
            LogHelper.logDebug(FliedDef.TEAMUPDATE, "is admin");
            memberOpts.add(MembersOpt.ADD);
            memberOpts.add(MembersOpt.REMOVE);
        }

        // bindFooterViewHolder never loads the file-message switch or the space usage, so they are
        // started only here, and only when the footer has already been created.
        if (mFooterViewHolder != null) {
            mFooterViewHolder.updateFileMsgSwitch();
            mFooterViewHolder.loadSpaceInfo(mChatroom.getId());
        }
        // Rebinds header and footer so the new role, names and counts appear.
        notifyDataSetChanged();
    }

    @Override
    public void setSelectedIds(ArrayList<String> ids) {
        mMemberIds = ids;
        notifyDataSetChanged();
    }

    /**
     * Stores the flag as the room's marked state, which bindChatroom shows as the star's selected
     * state; an empty Chatroom is created first so the flag has somewhere to live, which also lets
     * the bind methods run on that empty room.
     */
    @Override
    public void setAdmin(boolean isAdmin) {
        if (mChatroom == null)
            mChatroom = new Chatroom();
        mChatroom.setMarked(isAdmin);
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View head = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.echat_chatroom_setting_content_layout, parent, false);
        return new HeaderViewHolder(head);
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder v, int position) {
        // Binding is skipped for other holder types and until a room is set.
        if (HeaderViewHolder.class.isInstance(v) && mChatroom != null) {
            ((HeaderViewHolder) v).bindChatroom(mChatroom);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
        return super.createBodyViewHolder(parent, viewType);
    }

    @Override
    protected int getFooterCount() {
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup viewGroup, int i) {
        View footerView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.echat_chatroom_setting_footer_layout, viewGroup, false);
        mFooterViewHolder = new FooterViewHolder(footerView);
        return mFooterViewHolder;
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder v, int position) {
        if (FooterViewHolder.class.isInstance(v) && mChatroom != null) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) v;
            footerViewHolder.setUserCount((int) mChatroom.getUserCount());
            footerViewHolder.bindName(mChatroom);
            footerViewHolder.bindOwner(mChatroom);
            footerViewHolder.updateTeamType();
            footerViewHolder.bindNotInterrupt(mChatroom);
            // With no selected ids the count stays 0, and setFollowCount then hides the label.
            int followsCount = 0;
            if (mMemberIds != null)
                followsCount = mMemberIds.size();

            footerViewHolder.setFollowCount(followsCount);

            // The nickname is set only for a logged-in session; otherwise myName keeps whatever
            // text it had.
            if (SessionHolder.isLoggedIn()) {
                footerViewHolder.setMyName(SessionHolder.getNickname());
            }

            footerViewHolder.bindDescription(mChatroom.getDescription());
            footerViewHolder.updateChangeManager();

            footerViewHolder.updateExitButton();

            // The feature flag is checked again on every bind, so the do-not-disturb and search
            // rows follow the current company setting.
            if (CompanySettingsUtils.getInstance().isFeatureOne()) {
                footerViewHolder.notInterruptContainer.setVisibility(View.VISIBLE);
                footerViewHolder.searchRecordsContainer.setVisibility(View.VISIBLE);
            } else {
                footerViewHolder.notInterruptContainer.setVisibility(View.GONE);
                footerViewHolder.searchRecordsContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getHeaderCount() {
        return 1;
    }

    @Override
    protected int getVisibleUserCount() {
        int count = super.getVisibleUserCount();
        return isAdmin() ? Math.min(count, 4) : count;
    }

    /**
     * Holds the avatar, name, member count, star and option grid of the single header row; its
     * click handlers read the adapter's role state at click time.
     */
    protected class HeaderViewHolder extends RecyclerView.ViewHolder {

        private View headView;
        private AssembleImageView icon;
        private TextView nameView;
        private TextView userCountView;
        private ImageView starView;

        private GridView optionGrid;
        private TextView membersLabel;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            // The head section is forced visible on creation.
            headView = itemView.findViewById(R.id.echat_chatroom_head);
            headView.setVisibility(View.VISIBLE);

            icon = (AssembleImageView) headView.findViewById(R.id.echat_chatroom_icon);

            // Avatar taps reach pickAvatar only for owners and admins; for other users they do
            // nothing.
            icon.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (listener != null && isAdmin()) {
                        listener.pickAvatar();
                    }
                }
            });

            nameView = (TextView) headView.findViewById(R.id.echat_chatroom_name);

            starView = (ImageView) headView.findViewById(R.id.chatroom_star);
            // The star sends the toggled value to the listener but does not change its own state;
            // it flips only when the room's marked flag changes and the header is rebound.
            starView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStarClick(v);
                }
            });

            userCountView = (TextView) headView.findViewById(R.id.echat_chatroom_usercount);

            // Setting the column count to the item count keeps every option on one row: three
            // columns with the feature flag on, two with it off.
            optionGrid = (GridView) itemView.findViewById(R.id.echat_chatroom_opt_grid);
            optionGrid.setAdapter(new OptionsAdapter(itemView.getContext()));
            optionGrid.setNumColumns(optionGrid.getAdapter().getCount());

            membersLabel = (TextView) itemView.findViewById(R.id.echat_chatroom_members_label);
            membersLabel.setVisibility(View.VISIBLE);
        }

        private void onStarClick(View v) {
            if (listener != null) {
                listener.setStarred(!v.isSelected());
            }
        }

        /**
         * The avatar falls back to the default avatar key only when the users list exists; with
         * neither a room avatar nor users the image key is built from a null Uri.
         */
        private void bindChatroom(Chatroom chatroom) {
            if (headView == null || chatroom == null)
                return;

            icon.setCircleFlag(true);
            icon.setDefaultDrawable(icon.getContext()
                    .getResources()
                    .getDrawable(R.drawable.contacts_public_user_default_loading_ic));
            Uri avatar = null;
            if (!TextUtils.isEmpty(chatroom.getAvatar())) {
                avatar = Uri.parse(chatroom.getAvatar());
            } else {
                if (users != null) {
                    avatar = Uri.parse(AvatarUtils.getDefaultAvatarKey());
                }
            }
            icon.setResource(new ImageKey(avatar));
            nameView.setText(chatroom.getSubject());
            // The member count is placed into the formatted resource string.
            userCountView.setText(String.format(headView.getResources()
                    .getString(R.string.echat_chatroom_usercount),
                    chatroom.getUserCount()));
            starView.setSelected(chatroom.getMarked());
        }
    }

    /**
     * Builds the header's option cells once, in its constructor; getItemViewType must match the
     * order of the items so each cell gets the right click handler.
     */
    private class OptionsAdapter extends BaseAdapter {

        private List<OptionItem> mItems = new ArrayList<OptionItem>();

        // Type ITEM_DESCRIPTION
        private DebouncedClickListener descriptionListener = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Passes the current admin flag to the listener along with the edit request.
                if (listener != null)
                    listener.onDescriptionEdit(isAdmin());
            }
        };

        // Type ITEM_MESSAGE
        private DebouncedClickListener messageListener = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.openConversation();
                    // The tracking event is sent only when a listener handled the tap.
                    EventTracker.track(new String[]{"contacts_myteam_message"});
                }
            }
        };

        // Type ITEM_FILES
        private DebouncedClickListener filesListener = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.openGroupFiles();
                    EventTracker.track(new String[]{"contacts_myteam_files"});
                }
            }
        };

        /**
         * Items are description, then message only when the feature flag is on, then files; this
         * matches the position table in getItemViewType for both flag values.
         */
        public OptionsAdapter(Context ctx) {
            mItems.add(new OptionItem(R.drawable.echat_announce_ic,
                    ctx.getResources().getString(R.string.echat_chatroom_description)));

            if (CompanySettingsUtils.getInstance().isFeatureOne())
                mItems.add(new OptionItem(R.drawable.echat_conversation_ic,
                        ctx.getResources().getString(R.string.echat_chatroom_opt_msg)));

            mItems.add(new OptionItem(R.drawable.echat_folder_ic,
                    ctx.getResources().getString(R.string.echat_send_cloudfile)));
        }

        /**
         * The view holder is stored as the view's tag so bindOption can reuse it when the view is
         * recycled.
         */
        private View createOptionView(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.echat_item_chatroom_setting_opt, parent, false);
            OptionViewHolder tag = new OptionViewHolder(view);
            view.setTag(tag);
            return view;
        }

        /**
         * Unmatched view types fall back to the description handler.
         */
        private DebouncedClickListener listenerFor(int position) {
            DebouncedClickListener l = descriptionListener;
            switch (getItemViewType(position)) {
                case ITEM_DESCRIPTION:
                    l = descriptionListener;
                    break;
                case ITEM_FILES:
                    l = filesListener;
                    break;
                case ITEM_MESSAGE:
                    l = messageListener;
                    break;
            }
            return l;
        }

        /**
         * The click handler is set on every bind because a recycled view may have served a
         * different position.
         */
        private void bindOption(int position, View view) {
            OptionViewHolder tag = (OptionViewHolder) view.getTag();
            OptionItem item = (OptionItem) getItem(position);
            tag.bind(item);

            DebouncedClickListener l = listenerFor(position);
            view.setOnClickListener(l);
        }


        // For Adapter

        public static final int ITEM_DESCRIPTION = 1;
        /**
         * These type values are only used to choose a click handler in listenerFor.
         */
        public static final int ITEM_MESSAGE = 2;
        public static final int ITEM_FILES = 3;

        @Override
        public int getItemViewType(int position) {
            // With the flag on, positions 0, 1, 2 map to description, message, files; with it off,
            // 0 and 1 map to description and files, so position 1 opens files. Any other position
            // falls back to ITEM_MESSAGE.
            int type = ITEM_MESSAGE;
            if (CompanySettingsUtils.getInstance().isFeatureOne()) {
                switch (position) {
                    case 0:
                        type = ITEM_DESCRIPTION;
                        break;
                    case 1:
                        type = ITEM_MESSAGE;
                        break;
                    case 2:
                        type = ITEM_FILES;
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        type = ITEM_DESCRIPTION;
                        break;
                    case 1:
                        type = ITEM_FILES;
                        break;
                }
            }
            return type;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means a new cell is inflated with its tag holder; otherwise the
            // recycled one is rebound.
            if (convertView == null) {
                convertView = createOptionView(parent);
            }
            bindOption(position, convertView);
            return convertView;
        }

        class OptionViewHolder {
            View itemView;
            ImageView iconView;
            TextView nameView;

            public OptionViewHolder(View view) {
                this.itemView = view;
                iconView = (ImageView) view.findViewById(R.id.echat_chatroom_opt_icon);
                nameView = (TextView) view.findViewById(R.id.echat_chatroom_opt_name);
            }

            public void bind(OptionItem item) {
                iconView.setImageResource(item.iconRes);
                nameView.setText(item.label);
            }
        }

        class OptionItem {
            int iconRes;
            String label;

            public OptionItem(int icon, String labelText) {
                iconRes = icon;
                label = labelText;
            }
        }

    }

    /**
     * Holds the footer's settings rows; the bind methods are called from bindFooterViewHolder,
     * while updateFileMsgSwitch and loadSpaceInfo are called only from setChatroom.
     */
    protected class FooterViewHolder extends RecyclerView.ViewHolder {
        View chatroomNameItem;
        View ownerNameItem;
        TextView showAllUsers;
        TextView chatroomName;
        TextView ownerName;
        TextView myName;

        View descriptionRoot;
        TextView description;

        View followsRoot;
        TextView followCount;

        Button exitButton;
        Context context;

        View clearRecords;
        View changeManagerRight;

        TextView teamTypeName;

        TextView spaceText;

        RelativeLayout notInterruptContainer;
        CheckBox notInterruptSwitch;
        RelativeLayout searchRecordsContainer;
        View searchRecords;
        View chatFiles;

        RelativeLayout fileMsgSwitchContainer;
        CheckBox fileMsgSwitch;

        /**
         * Set on the first space request so loadSpaceInfo fetches at most once per footer holder,
         * even when that request fails.
         */
        private boolean spaceRequested = false;

        private DebouncedClickListener onFollowsClick = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null)
                    listener.openMemberPicker();
            }
        };

        private DebouncedClickListener onShowAllClick = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null)
                    listener.openMemberList();
            }
        };

        private DebouncedClickListener onNameClick = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Renaming is allowed only for owners or admins of a team of type 3; other taps
                // are ignored.
                if (listener != null && isAdmin() && mTeamType == 3) {
                    listener.editName();
                }
            }
        };

        private DebouncedClickListener onDescriptionClick = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The same gate as renaming; bindDescription also attaches this handler only for
                // admins.
                if (listener != null && isAdmin() && mTeamType == 3) {
                    listener.onDescriptionEdit(isAdmin());
                }
            }
        };

        private DebouncedClickListener onChangeManagerClick = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.openMemberSelection();
                }
            }
        };

        private DebouncedClickListener onExitClick = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    // The owner flag goes with the exit request, matching the button text that
                    // updateExitButton picks for owners and for other members.
                    listener.onExitRequested(mIsOwner);
                }
            }
        };

        private DebouncedClickListener onClearRecordsClick = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onClearRecords();
                }
            }
        };

        private DebouncedClickListener onSearchRecordsClick = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (listener != null) {
                    listener.openChatRecords();
                }
            }
        };

        private DebouncedClickListener onChatFilesClick = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (listener != null) {
                    listener.openGroupFiles();
                }
            }
        };

        /**
         * Looks up every footer view once and attaches the fixed click handlers; handlers that
         * depend on the room are attached by the bind methods.
         */
        public FooterViewHolder(View view) {
            super(view);
            context = view.getContext();

            showAllUsers = (TextView) view.findViewById(R.id.show_all_users);
            chatroomNameItem = view.findViewById(R.id.chatroom_name_item);
            chatroomName = (TextView) view.findViewById(R.id.echat_setting_label_chatroom_name);
            ownerNameItem = view.findViewById(R.id.chatroom_ownername_item);
            ownerName = (TextView) view.findViewById(R.id.echat_setting_label_chatroom_owner_name);
            myName = (TextView) view.findViewById(R.id.my_name);
            teamTypeName = (TextView) view.findViewById(R.id.echat_setting_label_chatroom_teamtype_name);
            notInterruptContainer = (RelativeLayout) view.findViewById(R.id.chatroom_notinterrupt);
            notInterruptSwitch = (CheckBox) view.findViewById(R.id.echat_setting_label_chatroom_notinterrupt_switch);

            fileMsgSwitchContainer = (RelativeLayout) view.findViewById(R.id.chatroom_filemsg_switch_container);
            fileMsgSwitch = (CheckBox) view.findViewById(R.id.chatroom_filemsg_switch);
            changeManagerRight = view.findViewById(R.id.change_mgr_right);

            descriptionRoot = view.findViewById(R.id.chatroom_description_root);
            description = (TextView) view.findViewById(R.id.chatroom_description);

            followsRoot = view.findViewById(R.id.chatroom_follows_root);
            followsRoot.setOnClickListener(onFollowsClick);
            followCount = (TextView) view.findViewById(R.id.chatroom_follow_count);

            searchRecordsContainer = (RelativeLayout) view.findViewById(R.id.search_chat_records_container);
            searchRecords = view.findViewById(R.id.search_chat_records);
            searchRecords.setOnClickListener(onSearchRecordsClick);

            chatFiles = view.findViewById(R.id.chat_files);
            chatFiles.setOnClickListener(onChatFilesClick);

            exitButton = (Button) view.findViewById(R.id.exit_chatroom);
            exitButton.setOnClickListener(onExitClick);

            clearRecords = view.findViewById(R.id.clean_chat_records);
            clearRecords.setOnClickListener(onClearRecordsClick);

            // The follows row is hidden here, and nothing in this adapter makes it visible again.
            followsRoot.setVisibility(View.GONE);

            spaceText = (TextView) view.findViewById(R.id.ecaht_setting_space_tv);
        }

        public void setMyName(String name) {
            myName.setText(name);
        }

        /**
         * Rooms whose name was created automatically show a placeholder string instead of their
         * subject.
         */
        public void bindName(Chatroom chatroom) {
            if (chatroom.isAutoCreateName()) {
                chatroomName.setText(R.string.echat_no_chat_name);
            } else {
                chatroomName.setText(chatroom.getSubject());
            }
            chatroomNameItem.setOnClickListener(onNameClick);
        }

        public void setUserCount(int count) {
            String title = String.format(itemView.getContext()
                    .getResources()
                    .getString(R.string.chat_show_all_userwithcount),
                    count);
            showAllUsers.setText(title);
            showAllUsers.setOnClickListener(onShowAllClick);
        }

        /**
         * INVISIBLE rather than GONE keeps the label's space in the layout when the count is 0.
         */
        public void setFollowCount(int count) {
            if (count > 0) {
                String followStr = String.format(itemView.getContext()
                                .getResources()
                                .getString(R.string.chat_follow_sel_count), count
                );
                followCount.setText(followStr);
                followCount.setVisibility(View.VISIBLE);
            } else {
                followCount.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The text is set even when empty; the handler is cleared for non-admins so a rebound row
         * does not keep an earlier handler.
         */
        public void bindDescription(String desp) {
            if (TextUtils.isEmpty(desp)) {
                description.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
            }
            description.setText(desp);

            if (isAdmin()) {
                descriptionRoot.setOnClickListener(onDescriptionClick);
            } else {
                descriptionRoot.setOnClickListener(null);
            }
        }

        /**
         * The owner row is filled and made clickable only when an owner name exists; with an empty
         * name it keeps any earlier text and handler.
         */
        public void bindOwner(Chatroom chatroom) {
            final Chatroom room = chatroom;
            String owner = room.getOwnerName();
            if (!TextUtils.isEmpty(owner)) {
                ownerName.setText(owner);
                ownerNameItem.setOnClickListener(new DebouncedClickListener() {

                    @Override
                    protected void onDebouncedClick(View v) {
                        // The owner id must parse as a long; a parse failure or a failed activity
                        // start is caught and only printed.
                        try {
                            Intent intent = AddressBookIntents.userDetailIntent(Long.parseLong(room.getOwnerId()));
                            itemView.getContext().startActivity(intent);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * The current do-not-disturb state is read first, and the switch is set before this call
         * attaches its listener, so that first setChecked is not sent back to the server by the
         * new listener.
         */
        public void bindNotInterrupt(Chatroom chatroom) {
            final String conversationId = chatroom.getId();
            EChatSettingUtils.isNotInterrupt(Conversation.ConversationType.GROUP, conversationId, new EChatSettingUtils.Callback() {
                @Override
                public void isNotInterrupt(boolean isNotInterrupt) {
                    notInterruptSwitch.setChecked(isNotInterrupt);
                    notInterruptSwitch
                            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Checked maps to DO_NOT_DISTURB and unchecked to NOTIFY for
                                    // this group conversation.
                                    RongIMClient.getInstance()
                                            .setConversationNotificationStatus(
                                                    Conversation.ConversationType.GROUP,
                                                    conversationId,
                                                    isChecked ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                                                            : Conversation.ConversationNotificationStatus.NOTIFY,
                                                    new RongIMClient.ResultCallback() {
                                                        // After a successful change, an event carrying the
                                                        // conversation id is posted on the Rong event bus.
                                                        public void onStatusChanged(Conversation.ConversationNotificationStatus mConversationNotificationStatus) {
                                                            RongContext.getInstance().getEventBus()
                                                                    .post(new TextHolder(conversationId));
                                                        }

                                                        @Override
                                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                                            RLog.e("setNotInterrupt", " ErrorCode: = " + errorCode);
                                                        }

                                                        @Override
                                                        public void onSuccess(Object o) {
                                                            // The success result is cast to a notification
                                                            // status and handled by onStatusChanged.
                                                            onStatusChanged((Conversation.ConversationNotificationStatus) o);
                                                        }
                                                    });
                                }
                            });
                }
            });
        }


        /**
         * Only the owner sees and can use the change-manager entry.
         */
        private void updateChangeManager() {
            if (mIsOwner) {
                changeManagerRight.setVisibility(View.VISIBLE);
                changeManagerRight.setOnClickListener(onChangeManagerClick);
            } else {
                changeManagerRight.setVisibility(View.GONE);
            }
        }

        /**
         * Example: in a team of type 2, a member who is not the owner and was not invited sees no
         * exit button; in any other team type the button is always shown.
         */
        private void updateExitButton() {
            // 部门群：群主不显示，其他成员仅被邀请的成员显示
            if (isStructureTeam()) {
                if (mIsOwner) {
                    exitButton.setVisibility(View.GONE);
                } else {
                    boolean isInviteChatRoom = mChatroom.isInvitedMember();
                    exitButton.setVisibility(isInviteChatRoom ? View.VISIBLE : View.GONE);
                }
            } else {
                exitButton.setVisibility(View.VISIBLE);
            }

            // 群主显示解散群
            if (mIsOwner) {
                exitButton.setText(R.string.echat_chatroom_delete_chatroom);
            } else {
                exitButton.setText(R.string.echat_chatroom_exit_chatroom);
            }
        }

        private boolean isStructureTeam() {
            return mTeamType == 2;
        }

        /**
         * Network callbacks may arrive off the main thread, so view updates are posted to the main
         * looper of the view's context.
         */
        private void runOnUiThread(Runnable r) {
            if (itemView != null) {
                new Handler(itemView.getContext().getMainLooper()).post(r);
            }
        }

        // init space
        private void loadSpaceInfo(String chatId) {
            // The group id is the second segment of the chat id split on underscores; for example
            // "a_42_b" gives "42", and an id with no underscore stops the load.
            if (TextUtils.isEmpty(chatId)) {
                return;
            }

            // 根据chatId获取group id
            String[] chatIds = chatId.split("_");
            final String groupId;
            if (chatIds.length < 2) {
                return;
            } else {
                groupId = chatIds[1];
            }

            // The flag is set before the request, so a failed listing or a failed space request is
            // never retried by this holder.
            if (!spaceRequested) {
                spaceRequested = true;
                CloudGroupManager.getInstance().getGroupRootInfo(groupId, new ListCallback() {

                    @Override
                    public void onListStarted(String arg0) {
                    }

                    @Override
                    public void onListSucceeded(String folderId, List<IFileComponent> result) {
                        // The group's root folder id from the listing is the key for the storage
                        // usage request.
                        GroupSpaceRequest request = new GroupSpaceRequest(folderId);

                        CloudClient.getApiClient().execute(request,
                                new RequestCallback<GroupSpaceRequest, GroupSpaceResult>() {

                            @Override
                            public void onError(GroupSpaceRequest request, ClientException clientEx, ServiceException serviceEx) {

                            }

                            @Override
                            public void onSuccess(GroupSpaceRequest request, GroupSpaceResult result) {
                                String used = SizeUtils.formatSize(result.getUsed());
                                String total = SizeUtils.formatSize(result.getTotal());
                                String percent = SizeUtils.formatPercent(result.getUsed(), result.getTotal());
                                // Both the text and the almost-full flag are computed on the
                                // callback thread, and only the final span and setText run on the
                                // main thread.
                                final boolean isAlmostFull = SizeUtils.isAlmostFull(result.getUsed(), result.getTotal());

                                final String text = String.format(context.getResources().getString(R.string.echat_chatroom_setting_space), used, total, percent);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SpannableString spannableString = new SpannableString(text);
                                        if (isAlmostFull) {
                                            // The red span covers the characters after the first
                                            // "(" up to the first ")", so the formatted space
                                            // string must contain both.
                                            int start = text.indexOf("(") + 1;
                                            int end = text.indexOf(")");
                                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.phone_home_color_red));
                                            spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                        }
                                        spaceText.setText(spannableString);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onListFailed(String arg0, String arg1) {
                    }
                });
            }
        }

        /**
         * Any team type other than 2 shows the ordinary group label.
         */
        private void updateTeamType() {
            int resId = R.string.echat_chatroom_teamtype_group;
            switch (mTeamType) {
                case 2:
                    resId = R.string.contact_teamtype_structure;
                    break;
                case 3:// default
                    resId = R.string.echat_chatroom_teamtype_group;
                    break;
            }
            teamTypeName.setText(resId);
        }

        /**
         * Without the feature flag the switch row is hidden. Otherwise, on the first call by an
         * owner or admin, it shows the row, fetches the current setting and then sends each toggle
         * to the server. For a non-admin the row is hidden and the loaded flag stays false, so a
         * later call after a role change can still load it.
         */
        private void updateFileMsgSwitch() {
            if (!CompanySettingsUtils.getInstance().isFeatureOne()) {
                fileMsgSwitchContainer.setVisibility(View.GONE);
                return;
            }

            LogHelper.logDebug(FliedDef.NORMAL,
                    "EChatroomSettingAdapter setFileMsgSwitch: isAdmin():" + isAdmin() + "|" + "mSwitcherIsSet" + mSwitcherIsSet);
            if (!mFileMsgSwitchLoaded.get()) {
                if (isAdmin() && !mSwitcherIsSet) {
                    mFileMsgSwitchLoaded.set(true);
                    fileMsgSwitchContainer.setVisibility(View.VISIBLE);
                    String channelKey = mChatroom.getId();
                    DecodedId contactId = ContactIdCodec.decodeId(channelKey);
                    // The decoded contact value is used as the group id and must parse as an
                    // Integer, both here and for every update.
                    final String groupId = contactId.contactValue;

                    CloudRequests.fetchItem(Integer.valueOf(groupId), new CloudRequests.Callback() {
                        @Override
                        public void onResult(final Boolean result, final String msg) {
                            // A null result means the fetch failed; its message is shown as a
                            // toast, and mSwitcherIsSet stays false.
                            if (result != null) {
                                mSwitcherIsSet = true;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (result == null) {
                                        ToastUtil.showToastString(fileMsgSwitch.getContext(), msg);
                                    } else {
                                        fileMsgSwitch.setChecked(result);
                                    }
                                }
                            });

                            // The toggle listener is attached after every fetch, whether or not it
                            // succeeded, and each change is sent with updateItem; any reply
                            // message other than "ok" is shown as a toast.
                            fileMsgSwitch
                                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(final CompoundButton buttonView,
                                                                     boolean isChecked) {
                                            CloudRequests.updateItem(Integer.valueOf(groupId),
                                                    isChecked, new CloudRequests.Callback() {
                                                        @Override
                                                        public void onResult(Boolean result,
                                                                             final String msg) {
                                                            if (!"ok".equalsIgnoreCase(msg)) {
                                                                ToastUtil.showToastString(fileMsgSwitch.getContext(), msg);
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                        }
                    });

                } else if (!isAdmin() && !mSwitcherIsSet) {
                    fileMsgSwitchContainer.setVisibility(View.GONE);
                }
            }
        }
    }
}
