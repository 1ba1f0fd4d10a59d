/*
 * Drives a chat room settings screen as a RecyclerView with one header row, a body of member and
 * option cells, and one footer row. The header shows the room icon, name, member count, a star and
 * a two-cell action grid. The body shows up to four members, followed by one option button per
 * membersOpts entry. The footer shows the name, a do-not-disturb switch, a search entry, an exit
 * button and the group's storage usage, which is loaded asynchronously. setChatroom sets the owner
 * and admin flags and the room type, which later gate avatar picking, the exit button and what the
 * exit action reports. Taps are forwarded to the ChatSettingListener given to setListener and are
 * ignored while none is set.
 */
package cn.norvavio.work.echat.chatsetting;

import android.content.Context;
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
import android.widget.TextView;

import cn.norvavio.cloud.CloudGroupManager;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.cloud.vfs.ListCallback;
import cn.norvavio.work.addressbook.ui.AddressUserDetailActivity;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.ResourceUtil;
import cn.norvavio.work.base.contacts.addressbook.util.AvatarUrls;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.contacts.common.widgets.image.ImageKey;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.util.SizeUtils;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.holder.TextHolder;
import cn.norvavio.work.impub.common.adapter.HeaderFooterAdapter;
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

/**
 * The header and footer counts are fixed at one each, so the adapter's item count is two plus
 * getBodyCount(). All views read the shared fields below at bind time, so each setter calls
 * notifyDataSetChanged to redraw with the new values.
 */
public class DiscussionRoomSettingAdapter extends HeaderFooterAdapter implements ChatSettingView {
    /**
     * Both flags are written only by setChatroom and start false, so before a chatroom arrives the
     * icon tap does nothing and the exit action reports false.
     */
    private boolean isOwner = false;
    private boolean isAdmin = false;

    /**
     * Stays 3 until setChatroom decodes the real type from the chatroom id; updateExitButton hides
     * the exit button when the value is 2.
     */
    private int roomType = 3;

    private Chatroom chatroom;
    protected ChatSettingListener chatSettingListener;
    /**
     * Read directly by bindBodyViewHolder and by getUsers, so callers that change this list should
     * call setUsers to trigger a redraw.
     */
    protected ArrayList<UserInfo> users;
    private ArrayList<String> groupNames;
    /**
     * setChatroom clears this list in place and refills it, so a list passed to the constructor is
     * changed as well.
     */
    protected List<MembersOpt> membersOpts;

    public DiscussionRoomSettingAdapter(ArrayList<UserInfo> userInfos, List<MembersOpt> mOpts) {
        users = userInfos;
        membersOpts = mOpts;
    }

    private boolean isOwnerOrAdmin() {
        return isAdmin || isOwner;
    }

    /**
     * At most four members are shown.
     */
    private int getHeaderUserCount() {
        // With seven users this gives 4, with two users 2, and with a null list 0; the result is
        // the number of member cells placed before the option cells.
        return Math.min(users != null ? users.size() : 0, 4);
    }

    private int getMembersOptCount() {
        return membersOpts != null ? membersOpts.size() : 0;
    }

    private int getMembersOptIndex(int position) {
        // Turns a body position into an index in membersOpts. With three users, position 3 gives 0
        // (ADD) and 4 gives 1 (REMOVE). With no options it returns -1, which bindBodyViewHolder
        // treats as "bind nothing".
        return getMembersOptCount() > 0 ? position - getHeaderUserCount() : -1;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // option rows after the shown members get their own view type
        if (viewType == 32 && isFooterPosition(position)) {
            viewType = 33;
        }
        return viewType;
    }

    @Override
    public void setListener(final ChatSettingListener listener) {
        this.chatSettingListener = listener;
    }

    @Override
    public void setChatroom(Chatroom chatroom) {
        this.chatroom = chatroom;
        // Walks the admin ids in order and stops at the first one matching the current user. The
        // loop sets isOwner only from index 0 and sets isAdmin from any later index. For ids [A,
        // B, C] with the current user B: index 0 leaves both flags false, and index 1 sets isAdmin
        // and stops. Neither flag is cleared when the chatroom or its admin list is null.
        if (this.chatroom != null && this.chatroom.getAdmin() != null) {
            // the first admin entry is the owner, the others are admins
            String[] admins = this.chatroom.getAdmin();
            int len = admins.length;
            for (int i = 0; i < len; i++) {
                if (i == 0) {
                    isOwner = SessionStorage.isCurrentUser(this.chatroom.getAdmin()[i]);
                }
                if (isOwner) break;
                isAdmin = SessionStorage.isCurrentUser(this.chatroom.getAdmin()[i]);
                if (isAdmin) break;
            }
        }
        if (this.chatroom != null) {
            // The contact type decoded from the chatroom id becomes roomType, which the exit
            // button and the group files check use.
            roomType = ContactIdCodec.decodeId(this.chatroom.getId()).contactType;
        }
        // The option list is always reset to exactly ADD then REMOVE, whatever it held before, so
        // the body always ends with a "+" cell followed by a "-" cell.
        if (membersOpts == null) {
            membersOpts = new ArrayList<>();
        } else {
            membersOpts.clear();
        }
        membersOpts.add(MembersOpt.ADD);
        membersOpts.add(MembersOpt.REMOVE);
        notifyDataSetChanged();
    }

    @Override
    public void setSelectedIds(ArrayList<String> groupNames) {
        this.groupNames = groupNames;
        notifyDataSetChanged();
    }

    @Override
    public void setAdmin(boolean admin) {
        if (this.chatroom == null) {
            this.chatroom = new Chatroom();
        }
        // The flag is stored as the chatroom's marked value, which the header shows as the star's
        // selected state. When no chatroom exists yet, an empty one is created to hold it.
        this.chatroom.setMarked(admin);
        notifyDataSetChanged();
    }

    @Override
    public void setUsers(ArrayList<UserInfo> userInfos) {
        this.users = userInfos;
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(final ViewGroup p, int viewType) {
        View itemView = LayoutInflater.from(p.getContext()).inflate(R.layout.echat_discussion_setting_header_layout, p, false);
        return new HeaderViewHolder(itemView);
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!HeaderViewHolder.class.isInstance(holder)) {
            return;
        }
        if (this.chatroom != null) {
            ((HeaderViewHolder) holder).bindChatroom(chatroom);
        }
    }

    @Override
    protected int getBodyCount() {
        // Members first, then options. With six users and two options the body has 4 + 2 = 6
        // cells.
        return getHeaderUserCount() + getMembersOptCount();
    }

    @Override
    protected RecyclerView.ViewHolder createBodyViewHolder(ViewGroup p, int viewType) {
        View itemView = LayoutInflater.from(p.getContext()).inflate(R.layout.echat_users_item_layout, p, false);
        return new MemberViewHolder(itemView);
    }

    @Override
    protected void bindBodyViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!MemberViewHolder.class.isInstance(holder)) {
            return;
        }
        final MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
        // Positions from getHeaderUserCount() up to getBodyCount() are option cells, so they show
        // the button and bind the matching MembersOpt. Lower positions are member cells.
        if (isUserPosition(position)) {
            memberViewHolder.showUserItem();
            int optIndex = getMembersOptIndex(position);
            if (optIndex != -1) {
                memberViewHolder.bindOpt(membersOpts.get(optIndex));
            }
        } else {
            memberViewHolder.showPlaceholder();
            // Position is below getHeaderUserCount(), so it is at most 3 and within the user list.
            final UserInfo user = users.get(position);
            final String name = user.getName();
            final String portrait = user.getPortrait();
            memberViewHolder.nameView.setText(name);
            // showPlaceholder has already cleared the portrait's previous click listener, so this
            // is the only listener attached. A tap opens the detail page for this row's contact
            // id.
            memberViewHolder.portraitView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    memberViewHolder.openUserDetail(name, user.getContactId());
                }
            });
            // Loads the portrait URL into the cell, with the given drawable as the loading image
            // and the name passed along with it.
            RequestLoader2.getInstance().getImageLoader().load(portrait, name, memberViewHolder.portraitView, R.drawable.contacts_public_user_default_loading_ic);
        }
    }

    @Override
    public ArrayList<UserInfo> getUsers() {
        return users;
    }

    @Override
    protected int getHeaderCount() {
        return 1;
    }

    @Override
    protected int getFooterCount() {
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup p, int viewType) {
        View itemView = LayoutInflater.from(p.getContext()).inflate(R.layout.echat_discussion_setting_footer_layout, p, false);
        return new FooterViewHolder(itemView);
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Nothing in the footer is bound until a chatroom exists, because each step below reads
        // from it.
        if (!FooterViewHolder.class.isInstance(holder) || this.chatroom == null) {
            return;
        }
        final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        footerViewHolder.bindChatroom(this.chatroom);
        footerViewHolder.bindNotInterrupt(this.chatroom);
        footerViewHolder.updateExitButton();
        // The space request runs only once per footer holder. The spaceLoading flag is never
        // cleared in this class, so later binds leave the text that was loaded first.
        footerViewHolder.loadSpaceInfo(this.chatroom.getId());
    }

    public boolean isFooterPosition(int position) {
        // Covers the body's option cells counted from the adapter start, which lies one header row
        // ahead of the body. With four users and two options the range is 5 up to 7, that is,
        // positions 5 and 6.
        return position >= getHeaderUserCount() + getHeaderCount() && position < getHeaderCount() + getBodyCount();
    }

    public boolean isUserPosition(int position) {
        // The same option range as isFooterPosition, measured without the header offset. With four
        // users and two options it is positions 4 and 5.
        return position >= getHeaderUserCount() && position < getBodyCount();
    }

    /**
     * The adapter adds only ADD and REMOVE; bindOpt also handles CREATE_GROUP with a "+" label and
     * a create-group callback.
     */
    public enum MembersOpt {
        ADD, REMOVE, CREATE_GROUP
    }

    /**
     * One layout serves both member cells and option cells. showUserItem and showPlaceholder
     * toggle which views are visible, so a recycled holder can switch roles safely.
     */
    protected class MemberViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView portraitView;
        Button optButton;

        public MemberViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.member_name);
            portraitView = (ImageView) itemView.findViewById(R.id.member_portrait);
            optButton = (Button) itemView.findViewById(R.id.member_opt);
        }

        /**
         * The three listeners below are created once per holder, so bindOpt only swaps references
         * and allocates nothing.
         */
        private DebouncedClickListener addListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (chatSettingListener != null) chatSettingListener.onAddClick();
            }
        };

        private DebouncedClickListener removeListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (chatSettingListener != null) chatSettingListener.onRemoveClick();
            }
        };

        private DebouncedClickListener createGroupListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (chatSettingListener != null) chatSettingListener.onCreateGroupClick();
            }
        };

        public void bindOpt(MembersOpt opt) {
            String label = null;
            // The old listener is dropped first, so a recycled button never keeps the action of
            // the option it showed before.
            optButton.setOnClickListener(null);
            if (opt == MembersOpt.ADD) {
                label = "+";
                optButton.setOnClickListener(addListener);
            } else if (opt == MembersOpt.REMOVE) {
                label = "-";
                optButton.setOnClickListener(removeListener);
            } else if (opt == MembersOpt.CREATE_GROUP) {
                label = "+";
                optButton.setOnClickListener(createGroupListener);
            }
            // Only a null option leaves the label null. In that case the button keeps its previous
            // text but has no listener.
            if (label != null) {
                optButton.setText(label);
            }
        }

        public void openUserDetail(String userId, String userEnid) {
            try {
                // The contact id must parse as a long. Any exception, such as a non-numeric id, is
                // printed and no detail page opens.
                AddressUserDetailActivity.startUserDetail(itemView.getContext(), Long.parseLong(userEnid));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Option mode: the button is shown, and the name and portrait are hidden.
         */
        public void showUserItem() {
            nameView.setVisibility(View.GONE);
            portraitView.setVisibility(View.GONE);
            optButton.setVisibility(View.VISIBLE);
        }

        /**
         * Member mode: the option button and the name are hidden and only the portrait is shown.
         */
        public void showPlaceholder() {
            optButton.setVisibility(View.GONE);

            nameView.setVisibility(View.GONE);

            portraitView.setOnClickListener(null);
            portraitView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Binding runs in this order: name, do-not-disturb state, exit visibility, then the storage
     * text. bindFooterViewHolder skips all of it while no chatroom is set.
     */
    protected class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView chatroomNameView;
        TextView spaceView;
        CheckBox notInterruptSwitch;
        View searchRecordsView;
        View chatroomNameItem;
        Button exitButton;
        Context context;

        public FooterViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            chatroomNameView = ((TextView) itemView.findViewById(R.id.echat_setting_label_chatroom_name));
            searchRecordsView = itemView.findViewById(R.id.search_chat_records);
            // The listener fields declared further down are instance initializers. Java runs them
            // before this constructor body, so they are already non-null when attached here.
            searchRecordsView.setOnClickListener(searchRecordsListener);
            exitButton = ((Button) itemView.findViewById(R.id.exit_chatroom));
            exitButton.setOnClickListener(exitListener);


            notInterruptSwitch = ((CheckBox) itemView.findViewById(R.id.echat_setting_label_chatroom_notinterrupt_switch));

            chatroomNameItem = itemView.findViewById(R.id.chatroom_name_item);
            chatroomNameItem.setOnClickListener(chatroomNameListener);

            spaceView = (TextView) itemView.findViewById(R.id.ecaht_setting_space_tv);
        }


        private DebouncedClickListener reportListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (chatSettingListener != null) chatSettingListener.onReportClick();
            }
        };

        private DebouncedClickListener clearRecordsListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (chatSettingListener != null) chatSettingListener.onClearRecords();
            }
        };

        private DebouncedClickListener chatroomNameListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (chatSettingListener != null) chatSettingListener.editName();
            }
        };

        private DebouncedClickListener notInterruptListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!(chatSettingListener == null || !isOwnerOrAdmin() || roomType != 3)) {
                    chatSettingListener.openGroupFiles();
                }
            }
        };

        private DebouncedClickListener addMemberListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (chatSettingListener != null) chatSettingListener.onAddClick();
            }
        };

        private DebouncedClickListener exitListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The owner flag goes to the listener, so it can handle an owner leaving
                // differently from other members.
                if (chatSettingListener != null) chatSettingListener.onExitRequested(isOwner);
            }
        };

        private DebouncedClickListener leaveListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (chatSettingListener != null) chatSettingListener.onLeaveGroup();
            }
        };

        private DebouncedClickListener searchRecordsListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (chatSettingListener != null) chatSettingListener.openChatRecords();
            }
        };

        private DebouncedClickListener clearListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (chatSettingListener != null) chatSettingListener.onClearRecords();
            }
        };

        private void runOnMainThread(Runnable runnable) {
            if (itemView != null) {
                // A new Handler on the context's main looper posts the work. Views are therefore
                // touched on the main thread whatever thread the network callback runs on.
                Handler mainHandler = new Handler(itemView.getContext().getMainLooper());
                mainHandler.post(runnable);
            }
        }

        /**
         * Set before the request starts and never reset here. This guard stops repeated binds from
         * starting parallel requests.
         */
        private boolean spaceLoading = false;

        private void loadSpaceInfo(String cid) {
            if (TextUtils.isEmpty(cid)) {
                return;
            }
            // the group id is the part after the first "_" of the chatroom id
            String[] nids = cid.split("_");
            // An id with no "_" splits into a single part and is skipped. For "a_b_c" the group id
            // used is "b".
            if (nids.length < 2) {
                return;
            }
            if (spaceLoading) {
                return;
            }
            String enid = nids[1];
            spaceLoading = true;
            // Two steps: the group root lookup gives a uri, and that uri then feeds a
            // GroupSpaceRequest for the used and total sizes.
            CloudGroupManager.getInstance().getGroupRootInfo(enid, new ListCallback() {
                @Override
                public void onListStarted(String uri) {
                }

                @Override
                public void onListSucceeded(String uri, List<IFileComponent> components) {
                    GroupSpaceRequest request = new GroupSpaceRequest(uri);
                    CloudClient.getApiClient().execute(request, new RequestCallback<GroupSpaceRequest, GroupSpaceResult>() {
                        @Override
                        public void onSuccess(GroupSpaceRequest clientRequest, GroupSpaceResult result) {
                            // Used, total and percentage are formatted on the callback thread.
                            // Only the finished string is handed to the main thread.
                            String usedSize = SizeUtils.formatSize(result.getUsed());
                            String total = SizeUtils.formatSize(result.getTotal());
                            String percent = SizeUtils.formatPercent(result.getUsed(), result.getTotal());
                            final boolean almostFull = SizeUtils.isAlmostFull(result.getUsed(), result.getTotal());
                            final String spaceTip = String.format(context.getResources().getString(R.string.echat_chatroom_setting_space), usedSize, total, percent);
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    SpannableString spannableString = new SpannableString(spaceTip);
                                    // When storage is almost full, the text between the first "("
                                    // and the first ")" is colored red. For a text such as "1 GB/2
                                    // GB (50%)" only "50%" is colored.
                                    if (almostFull) {
                                        int start = spaceTip.indexOf("(") + 1;
                                        int end = spaceTip.indexOf(")");
                                        int color = ResourceUtil.getColor(R.color.phone_home_color_red);
                                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                                        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    }
                                    spaceView.setText(spannableString);
                                }
                            });
                        }

                        // A failure at either step leaves the storage text unchanged and does not
                        // retry, because spaceLoading stays set.
                        @Override
                        public void onError(GroupSpaceRequest clientRequest, ClientException exception, ServiceException serviceException) {
                        }
                    });
                }

                @Override
                public void onListFailed(String uri, String reason) {

                }

            });
        }


        private void updateExitButton() {
            exitButton.setVisibility(roomType == 2 ? View.GONE : View.VISIBLE);
        }


        public void bindChatroom(Chatroom room) {
            // Auto-named rooms show a fixed placeholder string instead of their subject.
            if (room.isAutoCreateName()) {
                chatroomNameView.setText(R.string.echat_no_chat_name);
            } else {
                chatroomNameView.setText(room.getSubject());
            }
        }

        public void bindNotInterrupt(Chatroom chatroom) {
            final String conversationId = chatroom.getId();
            // The current notification status is read asynchronously, and the switch is updated
            // when the callback delivers it.
            EChatSettingUtils.isNotInterrupt(Conversation.ConversationType.GROUP, conversationId, new EChatSettingUtils.Callback() {
                @Override
                public void isNotInterrupt(boolean isNotInterrupt) {
                    // The state is applied before this call attaches its own listener, so this
                    // initial value is not sent back from this bind.
                    notInterruptSwitch.setChecked(isNotInterrupt);
                    notInterruptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                            Conversation.ConversationNotificationStatus type;
                            // Checked maps to DO_NOT_DISTURB and unchecked to NOTIFY, both for the
                            // GROUP conversation with this chatroom's id.
                            if (isChecked) {
                                type = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
                            } else {
                                type = Conversation.ConversationNotificationStatus.NOTIFY;
                            }
                            RongIMClient.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP,
                                    conversationId, type, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                                        @Override
                                        public void onSuccess(Conversation.ConversationNotificationStatus status) {
                                            // On success a TextHolder carrying the conversation id
                                            // is posted on the event bus, so subscribers can
                                            // refresh that conversation.
                                            RongContext.getInstance().getEventBus().post(new TextHolder(conversationId));
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode e) {
                                            // A failed change is only logged. The switch keeps the
                                            // state the user set.
                                            RLog.e("setNotInterrupt", " ErrorCode: = " + e);
                                        }
                                    });
                        }
                    });
                }
            });
        }
    }

    /**
     * Holds the room icon, name, member count, star and action grid. bindChatroom refreshes the
     * data each time the header is bound.
     */
    protected class HeaderViewHolder extends RecyclerView.ViewHolder {

        private View headView;
        private AssembleImageView iconView;
        private TextView nameView;
        private ImageView starView;
        private TextView userCountView;
        private GridView optGrid;
        private TextView membersLabel;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.echat_chatroom_head);
            headView.setVisibility(View.VISIBLE);
            iconView = (AssembleImageView) headView.findViewById(R.id.echat_chatroom_icon);
            iconView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    // Only the owner or an admin can start avatar picking; other users' taps are
                    // ignored.
                    if (chatSettingListener == null || !isOwnerOrAdmin()) {
                        return;
                    }
                    chatSettingListener.pickAvatar();
                }
            });
            nameView = (TextView) headView.findViewById(R.id.echat_chatroom_name);
            starView = (ImageView) headView.findViewById(R.id.chatroom_star);
            starView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The requested value is the opposite of the star's current selected state. In
                    // this class the star flips only when bindChatroom runs again with the new
                    // marked value.
                    onStarClicked(v);
                }
            });
            userCountView = (TextView) headView.findViewById(R.id.echat_chatroom_usercount);
            optGrid = (GridView) itemView.findViewById(R.id.echat_chatroom_opt_grid);
            optGrid.setNumColumns(2);
            // Two columns for the two entries of OptionsAdapter, so the grid forms a single row.
            optGrid.setAdapter(new OptionsAdapter(itemView.getContext()));
            membersLabel = (TextView) itemView.findViewById(R.id.echat_chatroom_members_label);
            membersLabel.setVisibility(View.VISIBLE);
        }

        private void onStarClicked(View v) {
            if (chatSettingListener != null) {
                chatSettingListener.setStarred(!v.isSelected());
            }
        }

        private void bindChatroom(Chatroom chatroom) {
            if (headView == null || chatroom == null) {
                return;
            }

            // The default avatar is requested first, then setResource below sets the image key for
            // the room's own avatar. When the room has no avatar, the default key is used, but
            // only while users is non-null; otherwise the key holds a null uri.
            loadChatroomIcon(chatroom);
            Uri portraitUri = null;
            if (!TextUtils.isEmpty(chatroom.getAvatar())) {
                portraitUri = Uri.parse(chatroom.getAvatar());
            } else if (users != null) {
                portraitUri = Uri.parse(AvatarUtils.getDefaultAvatarKey());
            }
            iconView.setResource(new ImageKey(portraitUri));
            // Fills the member-count format string with the chatroom's user count.
            userCountView.setText(String.format(headView.getResources().getString(R.string.echat_chatroom_usercount), chatroom.getUserCount()));
            membersLabel.setText(R.string.chat_discussion_show_users_title);
            nameView.setText(chatroom.getSubject());
            if (chatroom.getUserIds() != null) {
            }
            // The star's selected state mirrors the marked flag that setAdmin writes.
            starView.setSelected(chatroom.getMarked());
        }

        private void loadChatroomIcon(Chatroom chatroom) {
            iconView.setCircleFlag(true);
            // The icon is drawn as a circle and loaded from the default avatar URL, with a
            // discussion drawable as the loading image.
            RequestLoader2.getInstance().getImageLoader().load(AvatarUrls.getDefaultAvatarUrl(), chatroom.getSubject(), iconView, R.drawable.contact_discussion_ic);
        }

    }

    /**
     * Backs the header's action grid. Position 0 opens the conversation and position 1 fires the
     * create-group action.
     */
    private class OptionsAdapter extends BaseAdapter {

        private DebouncedClickListener shareListener = new DebouncedClickListener() {

            @Override
            protected void onDebouncedClick(View v) {
                if (chatSettingListener != null) {
                    chatSettingListener.openGroupFiles();
                }
            }
        };

        private DebouncedClickListener messageListener = new DebouncedClickListener() {

            @Override
            protected void onDebouncedClick(View v) {
                if (chatSettingListener != null) {
                    chatSettingListener.openConversation();
                }
                // The tracking event is sent on every tap, even while no listener is set.
                EventTracker.track(new String[]{"contacts_groupchats_message"});
            }
        };

        private DebouncedClickListener moreListener = new DebouncedClickListener() {

            @Override
            protected void onDebouncedClick(View v) {
                if (chatSettingListener != null) {
                    chatSettingListener.onCreateGroupClick();
                }
            }
        };

        private List<OptionItem> options = new ArrayList<>();

        /**
         * The order here fixes the actions: the message entry goes at position 0 and the upgrade
         * entry at position 1, matching getItemViewType.
         */
        public OptionsAdapter(Context context) {
            options.add(new OptionItem(R.drawable.echat_conversation_ic, context.getResources().getString(R.string.echat_chatroom_opt_msg)));
            options.add(new OptionItem(R.drawable.echat_multisession_upgrade_ic, context.getResources().getString(R.string.echat_multisession_upgrade)));
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 1 gives type 2 and every other position gives type 1. getOptionListener
            // uses this type to choose the click action.
            int defType = 1;
            switch (position) {
                case 1:
                    return 2;
            }
            return defType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View optionView = convertView;
            // A recycled view already carries its OptionViewHolder as its tag, so only new views
            // are inflated.
            if (optionView == null) {
                optionView = inflateOptionView(parent);
            }
            bindOption(position, optionView);
            return optionView;
        }

        private View inflateOptionView(ViewGroup parent) {
            View optionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.echat_item_chatroom_setting_opt, parent, false);
            OptionViewHolder optionViewHolder = new OptionViewHolder(optionView);
            optionView.setTag(optionViewHolder);
            return optionView;
        }

        private void bindOption(int position, View optionView) {
            OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();
            optionViewHolder.bind((OptionItem) getItem(position));
            // The listener is set on every bind, because a recycled view may have served another
            // position.
            optionView.setOnClickListener(getOptionListener(position));
        }

        private DebouncedClickListener getOptionListener(int position) {
            // Type 1 selects messageListener and type 2 selects moreListener; shareListener is
            // kept only for any other type.
            DebouncedClickListener listener = shareListener;
            switch (getItemViewType(position)) {
                case 1:
                    listener = messageListener;
                    break;
                case 2:
                    listener = moreListener;
                    break;
            }
            return listener;
        }

        /**
         * Pairs a drawable id with its display label for one grid cell.
         */
        class OptionItem {
            int iconRes;
            String label;

            public OptionItem(int iconRes, String label) {
                this.iconRes = iconRes;
                this.label = label;
            }
        }

        class OptionViewHolder {
            View itemView;
            ImageView iconView;
            TextView nameView;

            public OptionViewHolder(View itemView) {
                this.itemView = itemView;
                iconView = (ImageView) itemView.findViewById(R.id.echat_chatroom_opt_icon);
                nameView = (TextView) itemView.findViewById(R.id.echat_chatroom_opt_name);
            }

            public void bind(OptionItem userItem) {
                // Sets the cell's icon and label from the item.
                iconView.setImageResource(userItem.iconRes);
                nameView.setText(userItem.label);
            }
        }
    }
}
