/*
 * Adds a chat extension button that offers two kinds of new collaborative cloud file, asks for a
 * name, creates the file in cloud storage and posts a file-creation message into the current
 * conversation. Clicking the plugin stores the view's context in hostContext and builds a menu
 * dialog whose entries each open the naming dialog with a fixed extension. The confirmed name goes
 * to createCloudFile. For a group chat it first resolves the group's cloud folder from the
 * conversation target; for a private chat it calls CloudGroupManager directly. Either way the
 * first returned component goes to sendCloudFileMessage, which fetches link info, sends a
 * CloudFileCreateMessage and opens the file once sending succeeds. hostContext is set only in
 * onPluginClick, and the later toasts and push text read it.
 */
package cn.norvavio.work.echat.widgets.provider.input;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.CloudGroupManager;
import cn.norvavio.cloud.dialog.InputFilters;
import cn.norvavio.cloud.vfs.ComponentRegistry;
import cn.norvavio.cloud.vfs.CreateFolderCallback;
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.cloud.vfs.ListCallback;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.DecodedId;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.EmojiFilterUtil;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.cloudfile.CloudFileCreateMessage;
import cn.norvavio.work.echat.widgets.provider.CloudFileSender;
import cn.norvavio.work.echat.widgets.provider.messages.CloudFileUtils2;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.link.ComponentRequest;
import cn.norvavio.work.yunsdk.model.link.GetLinkInfoResult;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class CloudFileInputProvider extends InputProvider.ExtendProvider {
    private Handler handler;
    /**
     * Context of the view that last clicked the plugin; null until onPluginClick runs, and read by
     * the asynchronous cloud callbacks for toasts and string resources.
     */
    private Context hostContext;

    public CloudFileInputProvider(RongContext context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Prefers the click-time context and falls back to the RongContext singleton when the plugin
     * has not been clicked yet.
     */
    private Context resolveContext() {
        if (hostContext != null) return hostContext;
        return RongContext.getInstance();
    }

    /**
     * Requests link info for a component id, sent as its decimal string; the result arrives
     * asynchronously through callback.
     */
    private static void fetchComponentInfo(long k,
                                           RequestCallback<ComponentRequest, GetLinkInfoResult> callback) {

        ComponentRequest getLinkInfoRequest = new ComponentRequest(String.valueOf(k));
        CloudClient.getApiClient().execute(getLinkInfoRequest, callback);
    }

    /**
     * Builds a naming dialog whose confirmed text gets ext appended before being passed to
     * createCloudFile for the current conversation, e.g. "plan" with ".wdoc" becomes "plan.wdoc".
     */
    private void showNewFileDialog(final Context context, String ext) {
        final EditText editText = new EditText(context);
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setHint(R.string.public_new_file_hint);
        final CustomDialog newFileDialog = new CustomDialog(context);
        newFileDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        newFileDialog.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newFileName = editText.getText().toString();
                newFileName = newFileName + ext;
                createCloudFile(getCurrentConversation(), newFileName);
            }
        });
        newFileDialog.setNegativeButton(R.string.public_cancel, null);
        // OK starts disabled so an empty name cannot be confirmed; the text watcher below enables
        // it once the field holds text.
        newFileDialog.setPositiveEnabled(false);
        newFileDialog.setTitleText(R.string.public_new_file);
        newFileDialog.setCustomContent(editText);
        newFileDialog.setAutoHideKeyboard(false);

        final Context dialogContext = context;
        // Three input filters are applied to each edit: emoji are rejected with a toast, then
        // invalid characters, then the length limit.
        InputFilter[] inputFilters = new InputFilter[3];
        inputFilters[0] = EmojiFilterUtil.createEmojiFilter(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastRes(dialogContext, R.string.contact_not_support_input_emoji);
            }
        });
        inputFilters[1] = InputFilters.createInvalidCharFilter(context);
        inputFilters[2] = InputFilters.createLengthLimitFilter(context);
        editText.setFilters(inputFilters);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Second check on the whole text after filtering: if any character from the
                // literal set appears, the field is cleared, OK is disabled, a toast is shown and
                // the method returns early.
                String editName = s.toString();
                if(!TextUtils.isEmpty(editName)){
                    for (int i = 0; i < "/*/:\"?“<>|".length(); i++) {
                        if (editName.indexOf("/*/:\"?“<>|".charAt(i)) >= 0) {
                            // Clearing the text fires this watcher again with an empty string,
                            // which skips the loop and leaves OK disabled.
                            editText.setText("");
                            newFileDialog.setPositiveEnabled(false);
                            ToastUtil.showToastRes(context, R.string.cloud_invalid_name);
                            return;
                        }
                    }
                }

                // OK is enabled exactly when the field is non-empty; a name made only of spaces
                // still counts as non-empty here.
                newFileDialog.setPositiveEnabled(!TextUtils
                        .isEmpty(s.toString()));
            }
        });
    }

    /**
     * Fetches the component's link info, then builds and sends a create-event message; nothing is
     * sent when the link request reports an error.
     */
    private void sendCloudFileMessage(final Conversation conversation,
                                      final IFileComponent component) {

        // The component id is parsed as a long, so a non-numeric id throws NumberFormatException
        // here before any request is made.
        long kk = Long.valueOf(component.getComponentID());
        fetchComponentInfo(kk, new RequestCallback<ComponentRequest, GetLinkInfoResult>() {
            @Override
            public void onError(ComponentRequest componentRequest, ClientException clientException, ServiceException e) {
            }

            @Override
            public void onSuccess(ComponentRequest componentRequest, GetLinkInfoResult getLinkInfoResult) {
                // With no RongIM instance the link result is dropped and no message is sent.
                if (RongIM.getInstance() != null) {

                    CloudFileCreateMessage textMessage = new CloudFileCreateMessage();
                    textMessage.getFile().setFileid(component.getComponentID());
                    textMessage.getFile().setGroupid(component.getGroupId());
                    textMessage.getFile().setFname(component.getName());
                    textMessage.setFrom_userid(SessionStorage.getSession().userid);
                    textMessage.setEvent_type(CloudFileUtils2.CREATE_KEY);
                    // The size is cast to int, so only values within the int range carry over
                    // unchanged.
                    textMessage.getFile().setFsize((int) component.getFileSize());
                    // The share id is copied only when the whole result, link info and link chain
                    // is present; otherwise the message keeps whatever sid the file object already
                    // holds.
                    if (getLinkInfoResult != null && getLinkInfoResult.getLinkInfo() != null && getLinkInfoResult.getLinkInfo().getLink() != null) {
                        textMessage.getFile().setSid(getLinkInfoResult.getLinkInfo().getLink().getSid());
                    }
                    Message myMessage = Message.obtain(conversation.getTargetId(), conversation.getConversationType(),
                            textMessage);

                    // Push text is the formatted resource filled with the sender's nickname, the
                    // create-event label and the file name, in that order.
                    String push = String
                            .format(hostContext
                                            .getString(R.string.echat_cloudfile_message_push_content),
                                    SessionStorage.getSession().userInfo.nickname,
                                    hostContext
                                            .getString(R.string.echat_cloudfilemessage_create),
                                    component.getName());

                    // Once the message is sent, the same component is opened using the sid stored
                    // on the message, with resolveContext supplying the context.
                    CloudFileSender.sendFileFromCloud(myMessage, push, null, new RongIMClient.SendMessageCallback() {

                        @Override
                        public void onError(Integer messageId,
                                            RongIMClient.ErrorCode e) {
                        }

                        @Override
                        public void onSuccess(Integer messageId) {
                            CloudFileUtils2.checkAndOpenFile(
                                    component.getName(),
                                    component.getComponentID(),
                                    component.getGroupId(),
                                    textMessage.getFile().getSid(),
                                    resolveContext(), true);
                        }
                    });

                }
            }
        });
    }

    /**
     * Callback run when a menu entry is tapped.
     */
    public interface MenuAction {
        void onSelected();
    }

    /**
     * Pairs a title with its action; bindMenuEntries turns each one into a tappable row.
     */
    public class MenuEntry {
        private String title;
        private MenuAction action;

        public String getTitle() {
            return title;
        }

        public void setAction(MenuAction action) {
            this.action = action;

        }

        public void setTitle(String title) {
            this.title = title;
        }

        public MenuAction getAction() {
            return action;
        }
    }

    /**
     * Appends two entries in fixed order, document then spreadsheet, each opening the naming
     * dialog with its own extension and with context1 as the dialog's context.
     */
    private void buildMenuEntries(List<MenuEntry> entries, final Context context1) {
        MenuEntry entry1 = new MenuEntry();
        final String s = RongContext.getInstance().getString(R.string.rc_conversation_list_doc);
        entry1.setTitle(s);
        MenuAction r1 = new MenuAction() {
            @Override
            public void onSelected() {

                showNewFileDialog(context1, ".wdoc");
            }
        };
        entry1.setAction(r1);
        entries.add(entry1);

        MenuEntry entry2 = new MenuEntry();
        final String s2 = RongContext.getInstance().getString(R.string.rc_conversation_list_xls);
        entry2.setTitle(s2);
        MenuAction r2 = new MenuAction() {
            @Override
            public void onSelected() {
                showNewFileDialog(context1, ".wxls");
            }
        };
        entry2.setAction(r2);
        entries.add(entry2);
    }

    /**
     * Inflates the container layout, fills it with one row per entry and returns the dialog
     * unshown for the caller to show; a tap outside cancels it.
     */
    public Dialog createMenuDialog(Context context) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.echat_dialog_container, null);
        final List<MenuEntry> entries = new ArrayList<MenuEntry>();
        buildMenuEntries(entries, context);
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setCustomContent(layout);
        dialog.trimContentPadding();
        dialog.setCanceledOnTouchOutside(true);
        bindMenuEntries(dialog, entries);
        return dialog;
    }


    /**
     * Inflates with attachToRoot false so the caller adds the view itself.
     */
    public TextView createMenuItemView(ViewGroup container) {
        return (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.echat_dialog_item, container, false);
    }

    public void bindMenuEntries(final CustomDialog dialog, final List<MenuEntry> entries) {
        // Relies on the custom view being the ViewGroup set in createMenuDialog; rows are added in
        // list order.
        ViewGroup container = (ViewGroup) dialog.getCustomView();

        for (final MenuEntry entry : entries) {
            TextView item = createMenuItemView(container);
            item.setText(entry.getTitle());
            item.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The action runs before dismiss, so the naming dialog is created while the
                    // menu is still up.
                    entry.getAction().onSelected();
                    dialog.dismiss();
                }
            });

            container.addView(item);
        }
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(
                R.drawable.echat_joindoc);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.echat_JoinDoc_tip);
    }

    @Override
    public void onPluginClick(View view) {
        // Stored before anything else because the cloud callbacks triggered from this menu read
        // hostContext.
        hostContext = view.getContext();
        Dialog dialog = createMenuDialog(view.getContext());
        dialog.show();
    }

    /**
     * Creates a folder named name in the conversation's cloud space and, on success, sends a
     * message about the first returned component. Group chats resolve the group's cloud folder
     * first and private chats call listFolder directly. Other conversation types start no request
     * but are still tracked.
     */
    void createCloudFile(final Conversation conversation, final String name) {
        if (Conversation.ConversationType.GROUP.equals(conversation.getConversationType())) {
            // The target id is decoded for its contact value and its fallback contact type.
            DecodedId decodedId = ContactIdCodec.decodeId(conversation.getTargetId());
            TeamBean teamData = TeamInfoData.getInstance().getCachedTeamForced(conversation.getTargetId());
            // The cached team's type wins; the decoded contact type is used only when no team is
            // cached.
            String type = (teamData != null) ? String.valueOf(teamData.getType()) : String.valueOf(decodedId.contactType);
            ComponentRegistry.getInstance().findGroupByContact(decodedId.contactValue, type, new CreateFolderCallback() {
                @Override
                public void onCreateStarted(String id) {

                }

                @Override
                public void onCreateSucceeded(String id, final IFileComponent component) {
                    // Creates under parent id "0" inside the resolved group, then takes the first
                    // component in the success list as the created item.
                    CloudGroupManager.getInstance().createFolder(component.getGroupId(), "0", name, new ListCallback() {
                        @Override
                        public void onListStarted(String listId) {
                        }

                        @Override
                        public void onListFailed(String listId, String error) {
                            ToastUtil.showToastString(hostContext, error);
                        }

                        @Override
                        public void onListSucceeded(String groupId, List<IFileComponent> list) {
                            IFileComponent comp = list.get(0);
                            sendCloudFileMessage(conversation, comp);
                        }
                    });
                }

                @Override
                public void onCreateFailed(String id, String error) {
                    // A failed group lookup shows a fixed message rather than the returned error
                    // text.
                    ToastUtil.showToastRes(hostContext, R.string.echat_cloudfilemessage_cannotcreatejointfile);
                }
            });
        } else if (Conversation.ConversationType.PRIVATE.equals(conversation.getConversationType())) {
            // Private chats pass the name straight to listFolder and use the first returned
            // component.
            CloudGroupManager.getInstance().listFolder(name, new ListCallback() {
                @Override
                public void onListStarted(String listId) {
                }

                @Override
                public void onListFailed(String listId, String error) {
                    ToastUtil.showToastString(hostContext, error);
                }

                @Override
                public void onListSucceeded(String groupId, List<IFileComponent> list) {
                    IFileComponent comp = list.get(0);
                    sendCloudFileMessage(conversation, comp);
                }
            });
        }
        // Tracking runs right after the request is started, whatever its later outcome, for every
        // conversation type.
        EventTracker.track(new String[]{"message_Conversation_Collaborativefies"});
    }
}
