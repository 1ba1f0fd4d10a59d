/*
 * Settings screen for a one-to-one chat. It takes the peer's UserInfo and the chat id from the
 * Intent; if no peer was passed, it fetches the peer with GetIMUserInfoRequest and gives the first
 * user returned to the adapter. PrivateChatSettingAdapter fills a four-column grid whose header
 * and footer span the full width, and it reports clicks back through the ChatSettingCallback
 * methods here. The add and create-group actions preselect users in SelectionHolder and open the
 * address-book picker with request code 1. onActivityResult turns that selection plus the peer
 * into a chat room. Clearing records asks for confirmation, clears the conversation's messages and
 * then its starred messages.
 */
package cn.norvavio.work.echat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.baseshare.emm.SelectionHolder;
import cn.norvavio.work.echat.chatsetting.ChatSettingCallback;
import cn.norvavio.work.echat.chatsetting.EChatConversationSettingAdapter;
import cn.norvavio.work.echat.chatsetting.PrivateChatSettingAdapter;
import cn.norvavio.work.echat.message2.StarMessageStore;
import cn.norvavio.work.echat.widgets.EchatToolbar;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.network.request.UserInfoListHolder;
import cn.norvavio.work.impub.network.requests.GetIMUserInfoRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

public class EPrivateChatSettingActivity extends BaseActivity implements
        ChatSettingCallback {

    /**
     * Gets the peer through addUser, either in onCreate or once loadPeerInfo returns.
     */
    private PrivateChatSettingAdapter settingAdapter;

    /**
     * Stays null when no peer was passed and the load fails or returns nothing; onActivityResult
     * then names the peer by chatId.
     */
    private UserInfo peerUser;

    /**
     * Read from the "CHAT_ID" extra; it also serves as the peer's user id in the info request, the
     * picker preselection, the private-conversation clear and the room member map.
     */
    private String chatId;

    private EchatToolbar toolbar;

    @Override
    protected String getRequestTag() {
        // A tag unique to this activity instance.
        return hashCode() + "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echat_chatroom_setting_layout);

        readIntentExtras();

        setupViews();

        // Without a passed-in peer, the header fills in later, when the asynchronous request
        // returns.
        if (peerUser == null) {
            loadPeerInfo();
        } else {
            settingAdapter.addUser(peerUser);
        }

        // onOpenRecords reads this inherited field to pass the conversation type to the records
        // screen.
        this.conversationType = Conversation.ConversationType.PRIVATE;
    }

    private void setupViews() {
        toolbar = (EchatToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                finish();
            }
        });

        // Holds one entry, so CREATE_GROUP is the only bottom option.
        ArrayList bottomOptions = new ArrayList() {
            {
                add(EChatConversationSettingAdapter.MembersOpt.CREATE_GROUP);
            }
        };
        settingAdapter = new PrivateChatSettingAdapter(null, bottomOptions);
        settingAdapter.setListener(this);
        settingAdapter.setTargetId(chatId);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.detail_view);
        recyclerView.setHasFixedSize(true);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);

        // Header and footer rows take all 4 spans; every other cell takes 1, so members sit four
        // to a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (settingAdapter.isHeader(position) || settingAdapter.isFooter(position)) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(settingAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final Resources resources = getResources();
        final String chatRecords = resources
                .getString(R.string.echat_chat_records);
        getSupportActionBar().setTitle(chatRecords);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        peerUser = intent.getParcelableExtra("CHAT_USER_INFO");
        chatId = intent.getStringExtra("CHAT_ID");
    }

    private void loadPeerInfo() {
        GetIMUserInfoRequest request = new GetIMUserInfoRequest(chatId);

        request.addResultCallback(new IResponseCtrl.ResultCallback<UserInfoListHolder>() {

            @Override
            public void onResult(UserInfoListHolder holder) {
                // Any failure or empty result leaves peerUser null and the adapter without a peer.
                if (!holder.isOk() || !holder.hasData()) {
                    return;
                }

                // Only the first user in the response is used.
                UserInfo user = (UserInfo) holder.getUsers().get(0);
                peerUser = user;

                settingAdapter.addUser(user);
            }
        });

        RequestLoader2.getInstance().addRequest(request);
    }

    /**
     * Preselects both the current user and the peer, so the picker opens with them already chosen;
     * if setup throws, the preselection is cleared and the picker does not open.
     */
    @Override
    public void onAddClick() {
        String currentId = SessionHolder.getUserId();
        String[] selectArr = {currentId, chatId};
        try {
            SelectionHolder.setItemsFromArray(selectArr);
            startActivityForResult(AddressBookIntents.selectIntent(false), 1);
        } catch (Exception e) {
            SelectionHolder.clearItems();
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoveClick() {
    }

    /**
     * Preselects only the current user. It uses the same request code 1 as onAddClick, so
     * onActivityResult handles both the same way.
     */
    @Override
    public void onCreateGroupClick() {
        openContactPicker();
    }

    @Override
    public void onClearRecords2() {
        showClearRecordsDialog();
    }

    @Override
    public void onOpenRecords() {
        Intent records = new Intent();

        records.putExtra("chat_id", chatId);
        records.putExtra("conversation_type", conversationType.getName());
        records.setClass(this, EChatRecordsActivity.class);
        startActivity(records);
    }

    @Override
    public void onMuteChanged() {

    }

    @Override
    public void onLeaveGroup() {

    }

    @Override
    public void onReportClick() {

    }

    private void openContactPicker() {
        try {
            // Builds a UserInfo from the session only to get its contact id; any exception stops
            // the picker from opening and is only printed.
            cn.norvavio.work.base.data.UserInfo sessionUser = SessionStorage.getSession().userInfo;
            UserInfo thisUserInfo = new UserInfo(sessionUser.userid,
                    sessionUser.nickname, sessionUser.pic);
            String[] selectArr = {thisUserInfo.getContactId()};
            SelectionHolder.setItemsFromArray(selectArr);
            startActivityForResult(AddressBookIntents.selectIntent(true), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showClearRecordsDialog() {

        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.exit_chatroom);
        dialog.setMessage(R.string.clean_chat_records);
        dialog.setNegativeButton(R.string.public_cancel, null);
        dialog.setPositiveButton(R.string.public_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the stored messages of this private conversation. Starred
                        // messages for chatId are removed only after that succeeds; a failure
                        // shows a short toast instead.
                        RongIM.getInstance().clearMessages(
                                Conversation.ConversationType.PRIVATE,
                                chatId, new RongIMClient.ResultCallback<Boolean>() {

                                    @Override
                                    public void onSuccess(Boolean b) {
                                        StarMessageStore storeManager = StarMessageStore.getInstance();
                                        storeManager.clearStars(chatId);

                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        ToastUtil.showToastResWithDuration(getContext(),
                                                R.string.echat_delete_chat_records_error, Toast.LENGTH_SHORT);
                                    }
                                });

                    }
                });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returned no Intent, changes nothing.
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            return;
        }

        if (requestCode == 1) {

            @SuppressWarnings("unchecked")
            HashMap<String, String> userIds = (HashMap) data.getSerializableExtra("select_ids");
            // An empty or missing selection creates no room.
            if (userIds != null && userIds.size() > 0) {
                // The peer is added to the selection keyed by chatId. Its name comes from peerUser,
                // or is chatId when peerUser was not passed in or not loaded.
                userIds.put(chatId, peerUser != null ? peerUser.getName() : chatId);
                IMManager.getInstance().getChatRoomManager().createChatRoom(this, userIds, null);
            }
        }

        // With RESULT_OK this runs after the block above, so the selection reaches both
        // createChatRoom and startChatRoom.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            HashMap users = (HashMap) data.getSerializableExtra("select_ids");
            IMManager chatManager = IMManager.getInstance();
            chatManager.getChatRoomManager().startChatRoom(this, users);
        }
    }
}
