/*
 * Settings screen for a one-to-one chat: it shows the chat partner in a list, a do-not-disturb
 * switch, a button for starting a group and an entry to the chat records. The partner comes from
 * the intent or, if absent, from a user info request for the chat id. The add button preselects
 * the current user and the partner, opens the address book selector, and on an OK result creates a
 * chatroom from the chosen ids. The switch starts from the state read from the IM SDK, and each
 * change is written back, mirrored in ConversationPrefs and announced on the event bus.
 */
package cn.norvavio.work.echat.chatsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.baseshare.emm.SelectionHolder;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.BaseActivity;
import cn.norvavio.work.echat.EChatRecordsActivity;
import cn.norvavio.work.echat.holder.TextHolder;
import cn.norvavio.work.echat.widgets.EchatToolbar;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.utils.ConversationPrefs;
import cn.norvavio.work.impub.network.request.UserInfoListHolder;
import cn.norvavio.work.impub.network.requests.GetIMUserInfoRequest;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.utils.EChatSettingUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

public class NewEPrivateChatSettingActivity extends BaseActivity implements View.OnClickListener {

    private EchatToolbar toolbar;
    private Button addButton;
    private UserInfo chatUser;
    private TextView addText;
    private CheckBox notInterruptSwitch;
    private View searchRecordView;
    private String chatId;
    private ChatMemberAdapter memberAdapter;

    public NewEPrivateChatSettingActivity() {
    }

    @Override
    protected String getRequestTag() {
        // Built from hashCode, so each instance has its own request tag.
        return "" + this.hashCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echat_new_chatroom_setting_layout);
        // readIntent must run first: initViews binds the switch to chatId, and initDetailView
        // creates the adapter that receives the partner.
        readIntent();
        initViews();
        if (chatUser == null) {
            loadChatUser();
        } else {
            this.memberAdapter.addMember(chatUser);
        }
        // Set after the views are built; openChatRecords reads it for the records screen.
        this.conversationType = Conversation.ConversationType.PRIVATE;
    }

    private void initViews() {
        this.addButton = (Button) this.findViewById(R.id.add_icon);
        this.addText = (TextView) this.findViewById(R.id.add_text);
        this.notInterruptSwitch = (CheckBox) this.findViewById(
                R.id.echat_setting_label_private_notinterrupt_switch);
        this.searchRecordView = this.findViewById(R.id.search_chat_record);
        this.addText.setText(R.string.echat_creat_discussion);
        bindNotInterrupt(this.chatId);
        this.addButton.setOnClickListener(this);
        this.searchRecordView.setOnClickListener(this);
        initToolbar();
        initDetailView();
    }

    private void initToolbar() {
        this.toolbar = (EchatToolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                NewEPrivateChatSettingActivity.this.finish();
            }
        });
        String recordTitle = this.getResources().getString(R.string.echat_chat_records);
        this.getSupportActionBar().setTitle(recordTitle);
    }

    private void initDetailView() {
        this.memberAdapter = new ChatMemberAdapter(this);
        RecyclerView view =
                (RecyclerView) this.findViewById(R.id.detail_view);
        view.setHasFixedSize(true);
        // Every item spans all 4 columns, so the grid shows one member per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return layoutManager.getSpanCount();
            }
        });
        view.setLayoutManager(layoutManager);
        view.setAdapter(this.memberAdapter);
        view.setItemAnimator(new DefaultItemAnimator());
    }

    private void readIntent() {
        Intent intent = this.getIntent();
        this.chatUser = (UserInfo) intent.getParcelableExtra(
                "CHAT_USER_INFO");
        this.chatId = intent.getStringExtra("CHAT_ID");
    }

    /**
     * Adds the first returned user to the adapter only; a failed or empty result leaves the list
     * empty, and the chatUser field is not set here.
     */
    private void loadChatUser() {
        GetIMUserInfoRequest loadingUserRequest = new GetIMUserInfoRequest(this.chatId);
        loadingUserRequest.addResultCallback(new IResponseCtrl.ResultCallback<UserInfoListHolder>() {
            @Override
            public void onResult(UserInfoListHolder result) {
                if (result.isOk() && result.hasData()) {
                    UserInfo userInfo = (UserInfo) result.getUsers().get(0);
                    NewEPrivateChatSettingActivity.this.memberAdapter.addMember(userInfo);
                }
            }
        });
        RequestLoader2.getInstance().addRequest(loadingUserRequest);
    }

    private void startAddMember() {
        try {
            // The session user is wrapped in a contacts UserInfo so its contact id can be compared
            // with chatId.
            cn.norvavio.work.base.data.UserInfo currUser = SessionStorage.getSession().userInfo;
            UserInfo user =
                    new UserInfo(currUser.userid, currUser.nickname, currUser.pic);

            String[] chaters;
            // In a chat with oneself only chatId is preselected; otherwise both the current user
            // and the partner are.
            if (user.getContactId().equals(this.chatId)) {
                chaters = new String[]{this.chatId};
            } else {
                chaters = new String[]{user.getContactId(), this.chatId};
            }
            // The preselection must be stored before the selector opens; request code 1 is matched
            // in onActivityResult.
            SelectionHolder.setItemsFromArray(chaters);
            Intent intent = AddressBookIntents.selectIntent(true);
            this.startActivityForResult(intent, 1);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    public void onAddMember() {
        startAddMember();
    }

    public void bindNotInterrupt(final String conversationId) {
        // The initial state arrives through a callback that sets the switch.
        EChatSettingUtils.isNotInterrupt(Conversation.ConversationType.PRIVATE,
                conversationId,
                new EChatSettingUtils.Callback() {
                    public void isNotInterrupt(boolean result) {
                        NewEPrivateChatSettingActivity.this.notInterruptSwitch.setChecked(result);
                    }
                });
        this.notInterruptSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Conversation.ConversationNotificationStatus e;
                        // Checked means DO_NOT_DISTURB, unchecked means NOTIFY.
                        if (isChecked) {
                            e = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
                        } else {
                            e = Conversation.ConversationNotificationStatus.NOTIFY;
                        }
                        RongIMClient.getInstance().setConversationNotificationStatus(
                                Conversation.ConversationType.PRIVATE, conversationId, e,
                                new RongIMClient.ResultCallback() {
                                    public void handleStatus(
                                            Conversation.ConversationNotificationStatus result) {
                                        if (Conversation.ConversationNotificationStatus.DO_NOT_DISTURB.equals(
                                                result)) {
                                            // The confirmed status is mirrored locally, then a
                                            // TextHolder with the conversation id is posted on the
                                            // Rong event bus.
                                            ConversationPrefs.markNotInterrupt(conversationId);
                                        } else {
                                            ConversationPrefs.clearNotInterrupt(conversationId);
                                        }

                                        RongContext.getInstance()
                                                .getEventBus()
                                                .post(new TextHolder(conversationId));
                                    }

                                    public void onError(RongIMClient.ErrorCode e) {
                                        // Errors are only logged; the switch keeps the user's
                                        // choice.
                                        RLog.e("setNotInterrupt", " ErrorCode: = " + e);
                                    }

                                    public void onSuccess(Object object) {
                                        this.handleStatus(
                                                (Conversation.ConversationNotificationStatus) object);
                                    }
                                });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_icon) {
            onAddMember();
        } else if (id == R.id.search_chat_record) {
            openChatRecords();
        }
    }

    public void openChatRecords() {
        Intent intent = new Intent();
        intent.putExtra("chat_id", this.chatId);
        intent.putExtra("conversation_type", this.conversationType.getName());
        intent.setClass(this, EChatRecordsActivity.class);
        this.startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is RESULT_CANCELED, so any other code with data goes on; request 2 adds
        // the partner's name to the selected map before creating a chatroom.
        if (resultCode != 0 && data != null) {
            if (requestCode == 2) {
                HashMap<String, String> add = (HashMap) data.getSerializableExtra(
                        "select_ids");
                if (add != null && add.size() > 0) {
                    add.put(this.chatId, this.chatUser.getName());
                    IMManager.getInstance().getChatRoomManager().createChatroom(this, add, null);
                }
            }
            // Request 1 also needs RESULT_OK and passes the selected ids unchanged.
            if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
                HashMap<String,String> members = (HashMap) data.getSerializableExtra(
                        "select_ids");
                IMManager.getInstance().getChatRoomManager().createChatroom(this, members);
            }
        }
    }
}
