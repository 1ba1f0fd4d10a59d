/*
 * Shows a chatroom's settings as a list with one header card and one empty footer, hooked into the
 * base adapter. The header card shows the chatroom's logo, name, member count and description.
 * setChatroom decides ownership by comparing the trimmed owner id with the session user id. It
 * then rebuilds the member operations, which are ADD always and REMOVE only for the owner, and
 * refreshes the list. The avatar, subject and description setters edit the held chatroom, creating
 * an empty one first if none is held, then refresh everything. Header clicks are debounced and
 * sent to the inherited listener, and the description click is wired only for the owner.
 */
package cn.norvavio.work.echat.chatsetting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.common.widgets.image.ImageKey;
import cn.norvavio.work.base.contacts.common.widgets.image.ShapeImageView;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.impub.network.bean.Chatroom;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建聊天室使用的adapter
 */
public class ChatroomCreateAdapter extends EChatConversationSettingAdapter<ChatSettingListener> {

    /**
     * Stays null until setChatroom or one of the setters runs, and while it is null
     * bindHeaderViewHolder leaves the header unbound.
     */
    private Chatroom chatroom;
    /**
     * Read when the header binds and when the description is clicked, so a change only shows after
     * the list rebinds.
     */
    private boolean isOwner = false;

    public ChatroomCreateAdapter(ArrayList<UserInfo> users, List<MembersOpt> opts) {
        super(users, opts);
    }

    public void setChatroom(Chatroom chatroom) {
        this.chatroom = chatroom;
        // The owner and the session user id are trimmed without null checks, so both must be
        // present. For example, owner " u1" and user "u1 " both trim to "u1", making the user the
        // owner with ADD and REMOVE.
        String ownerId = chatroom.getOwner().trim();
        String userId = SessionHolder.getUserId().trim();
        isOwner = userId.equals(ownerId);
        // Clearing the list before adding means repeated calls rebuild it instead of stacking
        // duplicate ADD or REMOVE entries.
        if (memberOpts == null) {
            memberOpts = new ArrayList<>();
        } else {
            memberOpts.clear();
        }
        memberOpts.add(MembersOpt.ADD);
        if (isOwner) memberOpts.add(MembersOpt.REMOVE);
        notifyDataSetChanged();
    }

    public void setAvatar(String logo) {
        // A blank chatroom lets the header be edited before setChatroom is called, and isOwner
        // stays false until then.
        if (chatroom == null) {
            chatroom = new Chatroom();
        }
        chatroom.setAvatar(logo);
        notifyDataSetChanged();
    }

    public void setSubject(String name) {
        if (chatroom == null) {
            chatroom = new Chatroom();
        }
        chatroom.setSubject(name);
        notifyDataSetChanged();
    }

    public void setDescription(String description) {
        if (chatroom == null) {
            chatroom = new Chatroom();
        }
        chatroom.setDescription(description);
        notifyDataSetChanged();
    }

    @Override
    protected int getHeaderCount() {
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.echat_chatroom_create_content_layout, parent, false);
        return new ContentHolder(view);
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type check and null check keep the header from binding when the holder is of another
        // type or no chatroom is held yet.
        if (ContentHolder.class.isInstance(holder) && chatroom != null) {
            ContentHolder contentHolder = (ContentHolder) holder;
            contentHolder.bindLogo(chatroom.getAvatar(), chatroom.getSubject());
            // A null users list shows a count of 0.
            contentHolder.bindUserCount(users != null ? users.size() : 0);
            // An auto-created name is replaced by the no-name placeholder, so the generated
            // subject is never shown as the name.
            contentHolder.bindName(chatroom.isAutoCreateName() ? null : chatroom.getSubject());
            contentHolder.bindDescription(chatroom.getDescription());
        }
    }

    @Override
    protected int getFooterCount() {
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.echat_chatroom_create_footer_layout, parent, false);
        return new FooterHolder(view);
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        // no data to bind
    }

    protected class ContentHolder extends RecyclerView.ViewHolder {

        View logoItem;
        ShapeImageView logoImage;
        View nameItem;
        TextView nameText;
        View descriptionRoot;
        TextView descriptionText;
        TextView showAllUsersText;

        /**
         * Each click handler returns early when no listener is attached, so taps before one is set
         * do nothing.
         */
        private DebouncedClickListener showAllListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener == null) return;
                listener.openMemberList();
            }
        };

        private DebouncedClickListener logoListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener == null) return;
                listener.pickAvatar();
            }
        };

        private DebouncedClickListener nameListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener == null) return;
                listener.editName();
            }
        };

        private DebouncedClickListener descriptionListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener == null) return;
                // Passes the current ownership along, although bindDescription only wires this
                // handler when isOwner is true.
                listener.onDescriptionEdit(isOwner);
            }
        };

        public ContentHolder(View itemView) {
            super(itemView);
            logoItem = itemView.findViewById(R.id.chatroom_create_logo_item);
            logoImage = (ShapeImageView) itemView.findViewById(R.id.echat_create_chatroom_logo);
            nameItem = itemView.findViewById(R.id.chatroom_create_name_item);
            nameText = (TextView) itemView.findViewById(R.id.echat_create_chatroom_name);
            descriptionRoot = itemView.findViewById(R.id.chatroom_create_description_root);
            descriptionText = (TextView) itemView.findViewById(R.id.chatroom_create_description);
            showAllUsersText = (TextView) itemView.findViewById(R.id.show_all_users);
        }

        public void bindName(String text) {
            if (text == null) {
                nameText.setText(R.string.echat_no_chat_name);
            } else {
                nameText.setText(text);
            }
            nameItem.setOnClickListener(nameListener);
        }

        public void bindLogo(String avatar, String name) {
            Context context = logoImage.getContext();
            Resources resources = context.getResources();
            Drawable defaultDrawable = resources.getDrawable(R.drawable.contacts_public_group_default_ic);
            logoImage.setDefaultDrawable(defaultDrawable);
            // Uses the subject as the image key when the avatar is null.
            ImageKey key = new ImageKey(avatar != null ? avatar : name);
            logoImage.setResource(key);
            logoItem.setOnClickListener(logoListener);
        }

        public void bindDescription(String text) {
            // Null or empty text hides the description line, but the text is still set so the view
            // matches the data.
            if (TextUtils.isEmpty(text)) {
                descriptionText.setVisibility(View.GONE);
            } else {
                descriptionText.setVisibility(View.VISIBLE);
            }
            descriptionText.setText(text);
            // The listener is cleared for non-owners so a recycled holder does not keep an owner's
            // click handler.
            if (isOwner) {
                descriptionRoot.setOnClickListener(descriptionListener);
            } else {
                descriptionRoot.setOnClickListener(null);
            }
        }

        public void bindUserCount(int total) {
            Resources resources = itemView.getContext().getResources();
            String showTmp = resources.getString(R.string.chat_show_all_userwithcount);
            // The resource string is formatted with the member count as its one argument, so 5
            // members fill in 5.
            String show = String.format(showTmp, total);
            showAllUsersText.setText(show);
            showAllUsersText.setOnClickListener(showAllListener);
        }

    }

    /**
     * Wraps the footer layout only, since bindFooterViewHolder binds nothing.
     */
    protected class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }

    }

}
