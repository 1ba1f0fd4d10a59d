/*
 * Shows chat members as RecyclerView rows, each with a portrait and a name, and opens that
 * member's user detail screen when the row is tapped. Members are appended through addMember into
 * a list the adapter owns. onCreateViewHolder inflates one row layout, and onBindViewHolder hands
 * the member at that position to the holder, which fills the views and installs the click handler.
 * The Context given to the constructor is the one used to start the detail activity.
 */
package cn.norvavio.work.echat.chatsetting;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.echat.R;

import java.util.ArrayList;
import java.util.List;

public class ChatMemberAdapter extends RecyclerView.Adapter{
    /**
     * Starts empty and is never reassigned here, so the null check in getItemCount is only a
     * guard.
     */
    private List<cn.norvavio.work.base.contacts.common.beans.UserInfo> members = new ArrayList<cn.norvavio.work.base.contacts.common.beans.UserInfo>();
    private Context context;

    public ChatMemberAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed on but not used: every row gets the same layout and holder, which is
        // what lets onBindViewHolder cast without checking.
        return createMemberHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMember((ChatMemberHolder) holder, position);
    }

    /**
     * Only appends to the list; the RecyclerView shows the new row once the caller notifies the
     * adapter. Duplicates are kept as separate rows.
     */
    public void addMember(cn.norvavio.work.base.contacts.common.beans.UserInfo info){
        members.add(info);
    }

    /**
     * Fills the views first, then replaces any click handler the recycled holder still carried
     * with one for this member.
     */
    public void bindMember(ChatMemberHolder holder, int position){
        final  cn.norvavio.work.base.contacts.common.beans.UserInfo info = members.get(position);
        holder.bindInfo(info);
        holder.bindClick(info);

    }


    public ChatMemberHolder createMemberHolder(final ViewGroup parent, final int viewType){
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.echat_privatesetting_adapter_item, parent, false);
        return new ChatMemberHolder(view);
    }
    /**
     * Non-static so that its click handler can reach the adapter's context.
     */
    public class ChatMemberHolder extends RecyclerView.ViewHolder {
        public AssembleImageView iconView;
        public TextView nameView;
        private View itemView;

        public ChatMemberHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (AssembleImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }

        public void bindClick(final UserInfo info){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contact id must parse as a decimal long, or Long.parseLong throws
                    // NumberFormatException.
                    final Intent intent = AddressBookIntents.userDetailIntent(Long.parseLong(info.getContactId()));
                    context.startActivity(intent);

                }
            });
        }

        public void bindInfo(final cn.norvavio.work.base.contacts.common.beans.UserInfo info){


            // A null member leaves the name and portrait as the recycled view last showed them.
            if(info != null){
                nameView.setText(info.getName());

                RequestLoader2.getInstance().getImageLoader()
                        .load(info.getPortrait(),info.getName(),iconView,R.drawable.contacts_public_user_default_loading_ic);
            }
        }



    }
}
