/*
 * Handles the IM kit's conversation-screen callbacks: message taps, link taps, long presses,
 * quoting and taps on user portraits. A link tap adds a missing scheme, then sends share links
 * through an asynchronous cloud file lookup before opening a file viewer; every other link opens
 * in a public web page. Quoting builds a reference chain from a text or reference message and
 * hands it to ConversationActivity's input box, so the context passed in must be that activity. A
 * long press on a group member's portrait schedules an @mention in the custom text input provider
 * after a short delay.
 */
package cn.norvavio.work.echat.conversation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.norvavio.cloud.CloudGroupManager;
import cn.norvavio.cloud.activity.WebFileActivity;
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.cloud.vfs.ListCallback;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.webview.WebAppActivity;
import cn.norvavio.work.base.webview.pub.PublicWebActivity;
import cn.norvavio.work.echat.ConversationActivity;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.widgets.provider.input.EchatTextInputProvider;
import cn.norvavio.work.impub.chat.cache.UserInfoLoader;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.cache.userinfo.RongUserInfoManager;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.BriefMessageInfo;
import io.rong.message.ReferenceMessage;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ConversationListener implements RongIM.ConversationBehaviorListener {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public ConversationListener() {
        init();
    }

    private void init() {
    }

    /**
     * Posts an InputViewEvent carrying false on the default EventBus; it is called after each
     * screen this listener opens, so the conversation input area gets the event after navigation.
     */
    private void closeInputView(Context context) {
        EventBus.getDefault().post(Event.InputViewEvent.obtain(false));
    }

    private static boolean isGroupConversationEnabled(Conversation conversation) {
        if (conversation != null && Conversation.ConversationType.GROUP.equals(conversation.getConversationType()))
            return UserInfoLoader.getInstance().isLargeTeam(conversation.getTargetId());
        else
            return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        Log.d("ConversationSetUp", "onMessageClick:");
        return false;
    }

    private boolean isWpsLink(String link) {
        if (!TextUtils.isEmpty(link)) {
            return link.indexOf(!TextUtils.isEmpty(CompanySettingsUtils.getInstance().getShareOriginalUrl())
                    ? CompanySettingsUtils.getInstance().getShareOriginalUrl() + "/view"
                    : "files.example/view") != -1;
        } else {
            return false;
        }
    }

    @Override
    public boolean onMessageLinkClick(Context context, final String link) {
        Log.e("Listener", "onMessageLinkClick:");
        String url = link;

        //检查是否存在scheme，没有则添加,默认为http;-----------------------------------------
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            url = "http://" + url;
        }
        String originalUrl = CompanySettingsUtils.getInstance().getShareOriginalUrl();
        String replaceUrl = CompanySettingsUtils.getInstance().getShareReplaceUrl();
        if (isWpsLink(url)) {
            Uri parse = Uri.parse(url);
            final String fileUrl = url;
            // Empty or missing settings fall back to the same default hosts that isWpsLink uses,
            // so the rewrite below always has both values.
            if (originalUrl == null || originalUrl.isEmpty()) {
                originalUrl = "files.example";
            }
            if (replaceUrl == null || replaceUrl.isEmpty()) {
                replaceUrl = "share.example";
            }
            // replaceAll treats originalUrl as a regular expression. The rewritten url is only
            // opened in the WebAppActivity branch; the viewer launches in the callbacks use
            // fileUrl, captured before this rewrite.
            url = url.replaceAll(originalUrl, replaceUrl);
            final String shareId = parse.toString().substring(parse.toString().lastIndexOf(47) + 1);
            if (shareId != null) {
                // The loading dialog stays up until one of the two callbacks below dismisses it.
                LoadingDialog.show(context);
                CloudGroupManager.getInstance().getFile(shareId, new ListCallback() {
                    public void onListStarted(String right) {
                    }

                    public void onListFailed(String right, String error) {
                        LoadingDialog.dismiss(context);
                        // Any failure except this one error text is shown as a toast and nothing
                        // opens; that error text still opens the file viewer with the unmodified
                        // link.
                        if (!"轻地址邀请码错误".equals(error)) {
                            ToastUtil.showToastString(context, error);
                        } else {
                            Intent intent = WebFileActivity.buildUrlIntent(context, fileUrl);
                            context.startActivity(intent);
                            closeInputView(context);
                        }
                    }

                    // On success the returned file list is not read; the viewer is opened with the
                    // link as the user tapped it.
                    public void onListSucceeded(String right, List<IFileComponent> lists) {
                        LoadingDialog.dismiss(context);
                        Intent intent = WebFileActivity.buildUrlIntent(context, fileUrl);
                        context.startActivity(intent);
                        closeInputView(context);
                    }
                });
            } else {
                WebAppActivity.start(context, url);
                closeInputView(context);
            }

        } else {
            // Links that are not share links skip the cloud lookup entirely.
            PublicWebActivity.launch(context, url, false);
            closeInputView(context);
        }
        // Every link, handled or failed, reports true to the IM kit.
        return true;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        Log.e("Listener", "onMessageLongClick:");
        return false;
    }

    @Override
    public boolean onMessageReference(Context context, View view, Message message) {
        // Returns false, and so quotes nothing, for null arguments, for a message that failed to
        // send, or for content that is neither a TextMessage nor a ReferenceMessage.
        if (message == null || context == null || view == null) {
            return false;
        }

        if (Message.SentStatus.FAILED.equals(message.getSentStatus())) {
            ToastUtil.showToastRes(context, R.string.echat_not_allowed_for_sent_failed);
            return false;
        }

        // parentHeard holds the UID of the first message in the quote chain, uid holds the UID of
        // the message being quoted, and contentCount holds the chain length after this quote.
        String parentHeard = null;
        String uid = null;
        String content = null;
        int contentCount = 0;
        BriefMessageInfo contentHead = null;
        ArrayList<BriefMessageInfo> contentNear = new ArrayList<>();

        // 引用消息
        if (message.getContent() instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) message.getContent();
            parentHeard = message.getUId();
            uid = message.getUId();
            content = textMessage.getContent();
            // The sender name is null when the user-info cache has no entry for that sender.
            UserInfo senderUserInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            String senderName = senderUserInfo != null ? senderUserInfo.getName() : null;
            contentHead = new BriefMessageInfo(parentHeard, senderName, message.getSentTime(), textMessage.getContent());
            contentCount = 1;
        } else if (message.getContent() instanceof ReferenceMessage) {
            ReferenceMessage referenceMessage = (ReferenceMessage) message.getContent();
            parentHeard = referenceMessage.getRe_head();
            uid = message.getUId();
            contentCount = 1 + referenceMessage.getRe_count();
            content = referenceMessage.getContent();
            contentHead = referenceMessage.getCt_head();
            ArrayList<BriefMessageInfo> cts = referenceMessage.getCts_near();
            if (cts != null && !cts.isEmpty()) {
                contentNear.add(cts.get(cts.size() - 1));
            }
            UserInfo senderUserInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            String senderName = senderUserInfo != null ? senderUserInfo.getName() : null;
            contentNear.add(new BriefMessageInfo(uid, senderName, message.getSentTime(), referenceMessage.getContent()));
        }

        // content stays null for unsupported types, and also for a text or reference message whose
        // own content is null; in those cases nothing is quoted.
        if (content != null) {
            // The quote is wrapped in curly quotation marks. The cast on the next line throws
            // ClassCastException unless context is a ConversationActivity.
            final String quote = "“" + content + "”";
            ((ConversationActivity) context).setInputReference(quote, parentHeard, uid, contentCount, contentHead, contentNear);
            return true;
        }
        return false;
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        Log.e("Listener", "onUserPortraitClick:");
        if (userInfo != null) {
            // User IDs must parse as a long; a non-numeric ID throws NumberFormatException, which
            // is caught and printed, and no screen opens.
            try {
                context.startActivity(AddressBookIntents.userDetailIntent(Long.parseLong(userInfo.getUserId())));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, final UserInfo userInfo) {
        if (userInfo != null) {
            if (conversationType == Conversation.ConversationType.GROUP) {
                // Portraits of the signed-in user, non-group conversations, other primary input
                // providers and large teams all skip the mention.
                if (!userInfo.getUserId().equals(SessionHolder.getUserId())) {
                    InputProvider.MainInputProvider mainProvider = RongContext.getInstance().getPrimaryInputProvider();
                    if (mainProvider instanceof EchatTextInputProvider) {
                        if (!isGroupConversationEnabled(mainProvider.getCurrentConversation())) {
                            final String mention = "@" + userInfo.getName();
                            final EchatTextInputProvider provider = (EchatTextInputProvider)mainProvider;
                            // If the input view's main provider is no longer the kit's primary
                            // one, both the primary and secondary providers are reattached before
                            // the mention is scheduled.
                            boolean changed = RongContext.getInstance().getPrimaryInputProvider() != provider.getInputView().getMainProvider();
                            if (changed) {
                                provider.getInputView().setInputProvider(RongContext.getInstance().getPrimaryInputProvider(), RongContext.getInstance().getSecondaryInputProvider());
                            }
                            final boolean wasChanged = changed;
                            // After 300 ms the provider is activated if the extend layout is not
                            // visible or the providers were just swapped. The member is then
                            // mentioned unless the edit text already contains "@name", so repeated
                            // long presses do not add duplicates.
                            provider.getInputView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (provider.getInputView().getExtendLayout().getVisibility() != View.VISIBLE || wasChanged) {
                                        provider.getInputView().onProviderActive(provider.getInputView().getContext(), true);
                                    }

                                    if (!provider.editTextContainsContent(mention)) {
                                        RongMentionManager.getInstance().onMemberMentioned(userInfo.getUserId());
                                    }
                                }
                            }, 300);
                            // The long-press flag is set on the provider's context at once, before
                            // the delayed task runs.
                            provider.getContext().setIsUserPortraitLongClick(true);
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }
}
