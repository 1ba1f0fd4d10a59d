/*
 * Supplies the private-chat settings screen to the base settings adapter. It adds one fixed header
 * row, inflated from a content layout that needs no binding, and one footer row holding the record
 * actions and the do-not-disturb switch. Footer taps are forwarded to the adapter's listener,
 * typed as ChatSettingCallback. setTargetId must be called before the footer is bound, because the
 * switch is wired only when a target id is present. Toggling the switch writes the notification
 * status through RongIMClient; on success it mirrors that status into ConversationPrefs and posts
 * an event on the Rong event bus.
 */
package cn.norvavio.work.echat.chatsetting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.holder.TextHolder;
import cn.norvavio.work.impub.utils.ConversationPrefs;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.utils.EChatSettingUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class PrivateChatSettingAdapter extends EChatConversationSettingAdapter<ChatSettingCallback> {
    /**
     * Id of the other party in the private conversation; it stays null until setTargetId is
     * called.
     */
    private String targetId;
    public PrivateChatSettingAdapter(ArrayList<UserInfo> dataList, List<MembersOpt> opts) {
        super(dataList, opts);
    }

    public void setTargetId(String targetId){
        this.targetId=targetId;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.echat_chatroom_setting_content_layout, parent, false);
        return new PrivateChatContentHolder(view);
    }

    /**
     * The header holder keeps no view references, so there is nothing to bind.
     */
    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected int getHeaderCount() {
        // Fixed at one header row, whatever the member list holds.
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.echat_private_chat_setting_footer_layout, parent, false);
        return new PrivateChatFooterHolder(view);
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The isInstance check guards against a holder of another type. With a null target id the
        // footer keeps its click handlers, but the switch is neither read nor wired.
        if (PrivateChatFooterHolder.class.isInstance(holder) && this.targetId!=null) {
            ((PrivateChatFooterHolder) holder).bindConversation(targetId);
        }
    }

    @Override
    protected int getFooterCount() {
        return 1;
    }

    /**
     * Non-static so the click listeners read the enclosing adapter's listener field at click time,
     * not when the holder is built.
     */
    protected class PrivateChatFooterHolder extends RecyclerView.ViewHolder{
        View allFilesView;
        View searchRecordView;
        View cleanRecordsView;
        CheckBox notInterruptSwitch;

        /**
         * Runs only when a listener is attached.
         */
        private DebouncedClickListener clearRecordsListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onClearRecords2();
                }
            }
        };
        /**
         * Forwards the search tap to onOpenRecords under the same null-listener rule as the clear
         * action.
         */
        private DebouncedClickListener searchRecordsListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onOpenRecords();
                }
            }
        };

        /**
         * Click handlers are attached once here, so they survive rebinding; the switch listener,
         * by contrast, is set again on every bindConversation.
         */
        public PrivateChatFooterHolder(View itemView) {
            super(itemView);

            allFilesView = itemView.findViewById(R.id.chat_all_files);
            searchRecordView = itemView.findViewById(R.id.search_chat_record);
            searchRecordView.setOnClickListener(searchRecordsListener);
            cleanRecordsView = itemView.findViewById(R.id.clean_chat_records);
            cleanRecordsView.setOnClickListener(clearRecordsListener);

            notInterruptSwitch = (CheckBox) itemView.findViewById(R.id.echat_setting_label_private_notinterrupt_switch);

        }

        public void bindConversation(final String targetId) {
            // The current status is fetched asynchronously; until the callback answers, the switch
            // keeps whatever state it had before.
            EChatSettingUtils.isNotInterrupt(Conversation.ConversationType.PRIVATE, targetId, new EChatSettingUtils.Callback() {
                @Override
                public void isNotInterrupt(boolean flag) {
                    notInterruptSwitch.setChecked(flag);
                }
            });

            // Replaces any listener from an earlier bind, so a recycled footer writes only to the
            // current targetId.
            notInterruptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked maps to DO_NOT_DISTURB and unchecked maps to NOTIFY; for example,
                    // checking the switch requests DO_NOT_DISTURB for targetId.
                    RongIMClient.getInstance().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId,
                            isChecked? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY,
                          new RongIMClient.ResultCallback() {
                              @Override
                              public void onSuccess(Object object) {

                                  // The local flag follows the status the callback returns, not
                                  // the one requested: DO_NOT_DISTURB marks targetId, and any
                                  // other value, null included, clears it.
                                  Conversation.ConversationNotificationStatus status = (Conversation.ConversationNotificationStatus) object;
                                  if(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB.equals(status)) {
                                      ConversationPrefs.markNotInterrupt(targetId);
                                  } else {
                                      ConversationPrefs.clearNotInterrupt(targetId);
                                  }


                                  //通知聊天室界面刷新免打扰数据
                                  RongContext.getInstance().getEventBus().post(new TextHolder(targetId));

                              }

                              @Override
                              public void onError(RongIMClient.ErrorCode e) {
                                  // On failure only a log entry is written: the switch keeps the
                                  // user's choice and ConversationPrefs is left unchanged.
                                  RLog.e("setNotInterrupt", " ErrorCode: = "+e);
                              }
                          });
                }
            });

        }

    }
    /**
     * Holds no views; the header's content comes entirely from its layout.
     */
    protected class PrivateChatContentHolder extends RecyclerView.ViewHolder{
        public PrivateChatContentHolder(View itemView) {
            super(itemView);
        }

    }
}
