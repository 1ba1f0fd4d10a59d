/*
 * Fills the body of a header/footer RecyclerView adapter with up to six user tiles followed by one
 * tile per member operation. Body positions below the visible user count bind a portrait that
 * opens the user's detail screen, and later positions bind a button for the matching operation.
 * Operation buttons call the listener T at click time, so setListener may come before or after
 * binding. getItemViewType gives operation positions their own type.
 */
package cn.norvavio.work.echat.chatsetting;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.impub.common.adapter.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class EChatConversationSettingAdapter<T extends EChatConversationSettingAdapter.ChatSettingListener> extends HeaderFooterAdapter {
    protected T listener;
    protected ArrayList<UserInfo> users;
    protected List<MembersOpt> memberOpts;
    public EChatConversationSettingAdapter(ArrayList<UserInfo> users, List<MembersOpt> mebmersOpt) {
        this.users = users;
        this.memberOpts = mebmersOpt;
    }

    private int getMemberOptCount() {
        return this.memberOpts != null ? this.memberOpts.size() : 0;
    }

    /**
     * Example: 8 users and 2 operations give 6 visible users, so body position 6 maps to operation
     * 0 and 7 to operation 1; -1 when there are no operations.
     */
    private int getMemberPosition(int position) {
        if (getMemberOptCount() > 0) {
            return position - getVisibleUserCount();
        }
        return -1;
    }

    public int getItemViewType(int position) {
        int i = super.getItemViewType(position);
        // Type 32 from the superclass is turned into 33 at operation positions, e.g. with 1
        // header, 6 visible users and 2 operations, positions 7 and 8.
        if ((i == 32) && (isOptPosition(position))) {
            return 33;
        }
        return i;
    }

    /**
     * A null user is ignored; a missing list is created first.
     */
    public void addUser(UserInfo user) {
        if (user != null) {
            if (this.users == null) {
                this.users = new ArrayList<UserInfo>();
            }
            this.users.add(user);
            notifyDataSetChanged();
        }
    }

    public void setListener(T listener) {
        this.listener = listener;
    }

    public void setUsers(ArrayList<UserInfo> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    protected int getBodyCount() {
        return getVisibleUserCount() + getMemberOptCount();
    }

    protected RecyclerView.ViewHolder createBodyViewHolder(ViewGroup parent, int position) {
        // The same layout serves users and operations; the holder toggles which views show.
        View membersItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.echat_users_item_layout,
                parent, false);
        return new MemberViewHolder(membersItem);
    }

    protected void bindBodyViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (MemberViewHolder.class.isInstance(viewHolder)) {
            final MemberViewHolder holder = (MemberViewHolder) viewHolder;
            // isUserPosition is true from the visible user count up, i.e. for the operation slots,
            // so this branch shows the button. It compares without the header offset, so position
            // here is body-relative.
            if (isUserPosition(position)) {
                holder.showOptView();
                int optPosition = getMemberPosition(position);
                if (optPosition != -1) {
                    holder.bindOpt(memberOpts.get(optPosition));
                }
            } else {
                holder.showMemberView();
                final UserInfo user = this.users.get(position);
                final String name = user.getName();
                String portrait = user.getPortrait();
                holder.nameView.setText(name);
                holder.portraitView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        holder.openPrivateChat(name, user.getContactId());
                    }
                });
                RequestLoader2.getInstance().getImageLoader().load(portrait, name,
                        holder.portraitView,
                        R.drawable.contacts_public_user_default_loading_ic);
            }
        }
    }

    public ArrayList<UserInfo> getUsers() {
        return this.users;
    }

    public boolean isOptPosition(int position) {
        return (position >= getVisibleUserCount() + getHeaderCount())
                && (position < getHeaderCount() + getBodyCount());
    }

    public boolean isUserPosition(int position) {
        return (position >= getVisibleUserCount()) && (position < getBodyCount());
    }

    // At most six members are shown
    protected int getVisibleUserCount() {
        return Math.min(this.users != null ? this.users.size() : 0, 6);
    }

    protected class MemberViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView portraitView;
        Button optButton;

        public MemberViewHolder(View view) {
            super(view);
            this.nameView = ((TextView) view.findViewById(R.id.member_name));
            this.portraitView = ((ImageView) view.findViewById(R.id.member_portrait));
            this.optButton = ((Button) view.findViewById(R.id.member_opt));
        }

        private DebouncedClickListener addListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onAddClick();
                }
            }
        };
        private DebouncedClickListener removeListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onRemoveClick();
                }
            }
        };
        private DebouncedClickListener createGroupListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null){
                    listener.onCreateGroupClick();
                }
            }
        };
        /**
         * Clears the old click listener first since holders are reused; ADD and CREATE_GROUP both
         * show "+", REMOVE shows "-", and any other value leaves the text as it was.
         */
        public void bindOpt(EChatConversationSettingAdapter.MembersOpt opt) {
            this.optButton.setOnClickListener(null);
            String symbol = null;
            if (opt == EChatConversationSettingAdapter.MembersOpt.ADD) {
                symbol = "+";
                this.optButton.setOnClickListener(addListener);
            } else if (opt == EChatConversationSettingAdapter.MembersOpt.REMOVE) {
                symbol = "-";
                this.optButton.setOnClickListener(removeListener);
            } else if (opt == MembersOpt.CREATE_GROUP) {
                symbol = "+";
                this.optButton.setOnClickListener(createGroupListener);
            }
            if (symbol != null) {
                this.optButton.setText(symbol);
            }

        }

        /**
         * The contact id is parsed as a long; a non-numeric id throws, the error is printed and
         * nothing opens.
         */
        public void openPrivateChat(String who, String targetId) {
            try {
                Intent intent = AddressBookIntents.userDetailIntent(Long.parseLong(targetId));
                this.itemView.getContext().startActivity(intent);
            }catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void showOptView() {
            this.nameView.setVisibility(View.GONE);
            this.portraitView.setVisibility(View.GONE);
            this.optButton.setVisibility(View.VISIBLE);
        }

        public void showMemberView() {
            this.optButton.setVisibility(View.GONE);
            this.nameView.setVisibility(View.GONE);
            this.portraitView.setOnClickListener(null);
            this.portraitView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only onAddClick, onRemoveClick and onCreateGroupClick are called in this adapter.
     */
    public interface ChatSettingListener {

        void onAddClick();

        void onRemoveClick();

        void onCreateGroupClick();

        void onMuteChanged();

        void onClearRecords();

        void onLeaveGroup();

        void onReportClick();
    }

    public enum MembersOpt {
        ADD, REMOVE,CREATE_GROUP;

        private MembersOpt() {
        }
    }
}
