/*
 * Builds the long-press menu for one conversation-list entry as a dialog of tappable text rows.
 * buildMenuItems turns the conversation's current state into an ordered list of MenuEntry objects,
 * and each entry pairs a title with a MenuAction. populateDialog then turns each entry into a row
 * whose click runs the action and dismisses the dialog. Titles and the checked and interrupt flags
 * are read once, when the menu is built. The actions run later against the IM SDK, local
 * preference stores and the app event buses.
 */
package cn.norvavio.work.echat.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.eventcenter.EventBus2;
import cn.norvavio.work.base.eventcenter.EventName;
import cn.norvavio.work.base.publicservice.PublicServiceManager;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.holder.TextHolder;
import cn.norvavio.work.impub.common.persistent.ConversationSettings;
import cn.norvavio.work.impub.utils.ConversationPrefs;
import cn.norvavio.work.impub.utils.AccountIdUtils;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utils.ReadReceiptUtils;
import io.rong.imkit.utils.ServerUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationDialogs {
    /**
     * Passes false for includeFollow, so this dialog never offers the unfollow entry.
     */
    public static Dialog showConversationDialog(Context context, UIConversation conversation) {
        return buildConversationDialog(context, conversation, false);
    }

    public static Dialog buildConversationDialog(Context context, final UIConversation conversation, boolean includeFollow) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the container has no layout params of its own until the
        // dialog takes it as its content.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.echat_dialog_container, null);
        ArrayList<MenuEntry> menuItemList = new ArrayList<>();
        buildMenuItems(menuItemList, conversation, includeFollow);
        CustomDialog dialog = new CustomDialog(context);
        dialog.setCustomContent(layout);
        dialog.trimContentPadding();
        dialog.setCanceledOnTouchOutside(true);
        // Runs after setCustomContent because populateDialog reads the rows' parent back through
        // getCustomView.
        populateDialog(dialog, menuItemList);
        return dialog;
    }

    public static TextView createItemView(ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        // Passing root with attachToRoot false gives the row layout params sized for root, but
        // leaves adding it to the caller.
        return (TextView) inflater.inflate(R.layout.echat_dialog_item, root, false);
    }

    /**
     * Appends one row per entry to the dialog's custom view, in list order. Calling it again on
     * the same dialog adds a second set of rows.
     */
    public static void populateDialog(final CustomDialog dialog, List<MenuEntry> menuItemList) {
        ViewGroup root = (ViewGroup) dialog.getCustomView();
        for (final MenuEntry item : menuItemList) {
            TextView tv = createItemView(root);
            tv.setText(item.getTitle());
            tv.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The action runs before dismiss, so an action that throws leaves the dialog
                    // open.
                    item.getAction().invoke();
                    dialog.dismiss();
                }
            });
            root.addView(tv);
        }
    }

    public interface MenuAction {
        void invoke();
    }

    /**
     * One menu row: a title, the action run on tap, and two flags captured at build time. The
     * unread and do-not-disturb actions read these flags to decide which way to toggle.
     */
    public static class MenuEntry {
        private String title;
        private MenuAction action;
        private boolean checked;
        private boolean interrupt;

        public void setAction(MenuAction action) {
            this.action = action;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setChecked(boolean check) {
            this.checked = check;
        }

        public boolean isChecked() {
            return checked;
        }

        public String getTitle() {
            return title;
        }

        public void setInterrupt(boolean interrupt) {
            this.interrupt = interrupt;
        }

        public MenuAction getAction() {
            return action;
        }


        public boolean isInterrupt() {
            return interrupt;
        }
    }

    /**
     * Adds entries in a fixed order: pin or unpin first. Mark read/unread and do-not-disturb
     * follow unless the target is the main account. Remove comes next, then unfollow when the
     * target is a valid account and followVisibile is true. That gives two to five entries.
     */
    private static void buildMenuItems(List<MenuEntry> list, final UIConversation conversation, boolean followVisibile) {
        final String targetId = conversation.getConversationTargetId();
        final Conversation.ConversationType conversationType = conversation.getConversationType();


        final boolean isMainAccount = AccountIdUtils.isMainAccount(targetId);
        MenuEntry menuItem = new MenuEntry();
        // The title reflects the pinned state at build time; the action below reads it again when
        // tapped.
        if (conversation.isTop()) {
            menuItem.setTitle(RongContext.getInstance().getString(R.string.rc_conversation_list_dialog_cancel_top));
        } else {
            menuItem.setTitle(RongContext.getInstance().getString(R.string.echat_conversation_list_dialog_set_top));
        }
        menuItem.setAction(new MenuAction() {
            @Override
            public void invoke() {
                // Re-read at tap time. When the conversation is not pinned, the value is true and
                // setConversationToTop pins it. Example: isTop false gives isCancel true, saves 1
                // as the third argument, pins, and records the ontop event. isTop true gives 0,
                // unpins, and records nothing.
                boolean isCancel = !conversation.isTop();

                ConversationSettings.saveConversationSetting(targetId, 0, isCancel ? 1 : 0);

                RongIM.getInstance().setConversationToTop(conversationType, targetId, isCancel, null);
                if (isCancel) {
                    EventTracker.track(new String[]{"message_list_ontop"});
                }

            }
        });
        list.add(menuItem);

        if (!isMainAccount) {
            final MenuEntry unreadItem = new MenuEntry();
            // A conversation counts as unread when the SDK reports unread messages or the target
            // was marked unread locally. So a manual mark with zero unread messages still offers
            // mark-as-read.
            boolean isUnread = conversation.getUnReadMessageCount() > 0 || ConversationPrefs.isConversationMarked(targetId);
            unreadItem.setTitle(!isUnread ? RongContext.getInstance().getString(R.string.rc_conversation_mark_to_unread) : RongContext.getInstance().getString(R.string.rc_conversation_mark_to_read));
            // Stores the build-time state. The action reads it instead of recomputing, so the
            // toggle direction matches the title the user saw.
            unreadItem.setChecked(isUnread);
            unreadItem.setAction(new MenuAction() {
                @Override
                public void invoke() {

                    // Not unread: only the local mark is set, and the SDK unread state is left
                    // untouched.
                    if (!unreadItem.isChecked()) {
                        EventTracker.track(new String[]{"message_list_unread"});
                        ConversationPrefs.markConversation(targetId);
                    } else {
                        // Unread: the local mark is removed and the SDK unread status cleared
                        // before the read sync and receipt below.
                        ConversationPrefs.unmarkConversation(targetId);
                        RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
                        //前端做同步已读和发送已读回执结合。
                        long time = ServerUtils.getServerTime();
                        // Sync and receipt share one server timestamp.
                        ReadReceiptUtils.syncReadCount(conversationType, targetId, time);
                        ReadReceiptUtils.sendReadReceiptMessage(conversationType, targetId, time);
                    }
                    // Sent on both branches, so listeners refresh whichever way the toggle went.
                    EventBus2.getInstance().sendEvent(EventName.MESSAGE_UPDATE, new Object());
                }
            });
            list.add(unreadItem);

            // 是否免打扰
            final MenuEntry interruptItem = new MenuEntry();
            // Defaults to true when the SDK returns no conversation for the target. Such a
            // conversation is shown as already on do-not-disturb, and a tap requests NOTIFY.
            boolean isInterrupt = true;
            Conversation conversation2 = RongIM.getInstance().getConversation(conversationType, targetId);
            if (conversation2 != null) {
                isInterrupt = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB.equals(conversation2.getNotificationStatus());
            }
            interruptItem.setTitle(isInterrupt ? RongContext.getInstance().getString(R.string.rc_conversation_list_interrupt) : RongContext.getInstance().getString(R.string.rc_conversation_list_not_interrupt));
            interruptItem.setInterrupt(isInterrupt);
            interruptItem.setAction(new MenuAction() {
                @Override
                public void invoke() {
                    // Requests the opposite of the build-time state: DO_NOT_DISTURB if it was off,
                    // otherwise NOTIFY.
                    RongIMClient.getInstance().setConversationNotificationStatus(conversationType, targetId,
                            !interruptItem.isInterrupt() ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY,
                            new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {

                                @Override
                                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                    // The local marker follows the status the server returns, not
                                    // the one requested.
                                    if (Conversation.ConversationNotificationStatus.DO_NOT_DISTURB.equals(conversationNotificationStatus)) {
                                        ConversationPrefs.markNotInterrupt(targetId);
                                    } else {
                                        ConversationPrefs.clearNotInterrupt(targetId);
                                    }
                                    // 会话列表页面更新打扰状态显示
                                    RongContext.getInstance().getEventBus().post(new TextHolder(targetId));
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {
                                    // On failure only a log line is written; the local marker and
                                    // the list display stay as they were.
                                    RLog.e("setNotInterrupt", " ErrorCode: = " + e);
                                }

                            });
                }
            });
            list.add(interruptItem);
        }

        MenuEntry removeItem = new MenuEntry();
        removeItem.setTitle(RongContext.getInstance().getString(R.string.echat_conversation_list_dialog_remove));
        removeItem.setAction(new MenuAction() {
            @Override
            public void invoke() {
                // Clears the draft and unread status alongside removing the conversation, then
                // tells list listeners to refresh.
                RongIM.getInstance().clearTextMessageDraft(conversationType, targetId);
                RongIM.getInstance().removeConversation(conversationType, targetId);
                RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
                EventBus2.getInstance().sendEvent(EventName.MESSAGE_UPDATE, new Object());
                EventTracker.track(new String[]{"message_list_remove"});
            }
        });
        list.add(removeItem);

        // Shown only when the caller asked for it and the target id passes isValidAccount. Tapping
        // unsubscribes at once.
        if (AccountIdUtils.isValidAccount(targetId) && followVisibile) {
            MenuEntry followItem = new MenuEntry();
            followItem.setTitle(RongContext.getInstance().getString(R.string.echat_un_follow));
            followItem.setAction(new MenuAction() {
                @Override
                public void invoke() {
                    PublicServiceManager.getInstance().unsubscribe(targetId);
                }
            });
            list.add(followItem);
        }
    }


}
