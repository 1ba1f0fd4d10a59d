package cn.norvavio.work.echat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.echat.avatarpicker.AvatarPickerActivity;
import cn.norvavio.work.echat.chatsetting.ChatSettingListener;
import cn.norvavio.work.echat.chatsetting.ChatroomCreateAdapter;
import cn.norvavio.work.echat.widgets.EchatToolbar;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.chat.chatroom.ChatroomCreator;
import cn.norvavio.work.impub.network.bean.Chatroom;

/**
 * Creates a group chat. The members are picked from the contact book first; the name, avatar and
 * notice may be set before Done creates the group, which then opens.
 */
public class EChatroomCreateActivity extends BaseActivity implements ChatSettingListener {

    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_REMOVE = 2;
    private static final int REQUEST_AVATAR = 3;

    private final ArrayList<UserInfo> users = new ArrayList<>();
    private ChatroomCreateAdapter adapter;
    private String subject;
    private String description;
    private String avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echat_chatroom_setting_layout);
        EchatToolbar toolbar = (EchatToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.echat_creat_discussion);
        toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                finish();
            }
        });
        toolbar.setRightText(getString(R.string.done), new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                create();
            }
        });

        adapter = new ChatroomCreateAdapter(users, null);
        adapter.setListener(this);
        Chatroom chatroom = new Chatroom();
        chatroom.setOwnerId(SessionHolder.getUserId());
        adapter.setChatroom(chatroom);
        RecyclerView detailView = (RecyclerView) findViewById(R.id.detail_view);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isSectionPosition(position) || adapter.canEditPosition(position)
                        ? layoutManager.getSpanCount() : 1;
            }
        });
        detailView.setLayoutManager(layoutManager);
        detailView.setAdapter(adapter);
        if (savedInstanceState == null) {
            onAddClick();
        }
    }

    private void create() {
        HashMap<String, String> members = new HashMap<>();
        for (UserInfo user : users) {
            members.put(user.getContactId(), user.getName());
        }
        IMManager.getInstance().getChatRoomManager().createChatroom(this, members, subject, description, avatar,
                new ChatroomCreator.ChatroomCreateListener() {
                    @Override
                    public void onCreated(Context context, Chatroom chatroom) {
                        finish();
                    }

                    @Override
                    public void onCreateFailed(Context context, Chatroom chatroom) {
                        ToastUtil.showToastRes(context, R.string.echat_operate_failure);
                    }
                }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK) {
            HashMap<String, String> selected = (HashMap<String, String>) data.getSerializableExtra("select_ids");
            for (Map.Entry<String, String> entry : selected.entrySet()) {
                if (!hasUser(entry.getKey())) {
                    UserInfo user = new UserInfo();
                    user.setContactId(entry.getKey());
                    user.setName(entry.getValue());
                    users.add(user);
                }
            }
            adapter.setUsers(users);
        } else if (requestCode == REQUEST_REMOVE) {
            ArrayList<UserInfo> removed = data.getParcelableArrayListExtra("checkedUsers");
            for (UserInfo user : removed) {
                for (int i = users.size() - 1; i >= 0; i--) {
                    if (users.get(i).getContactId().equals(user.getContactId())) {
                        users.remove(i);
                    }
                }
            }
            adapter.setUsers(users);
        } else if (requestCode == REQUEST_AVATAR) {
            avatar = data.getStringExtra("avatar");
            adapter.setAvatar(avatar);
        }
    }

    private boolean hasUser(String contactId) {
        for (UserInfo user : users) {
            if (user.getContactId().equals(contactId)) {
                return true;
            }
        }
        return false;
    }

    /** Asks for a text (the name or the notice) and hands it on. */
    private void askText(int titleRes, String text, final TextCallback callback) {
        final EditText editText = new EditText(this);
        editText.setText(text);
        new AlertDialog.Builder(this).setTitle(titleRes).setView(editText)
                .setNegativeButton(R.string.public_cancel, null)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onText(editText.getText().toString().trim());
                    }
                }).show();
    }

    private interface TextCallback {
        void onText(String text);
    }

    @Override
    public void onAddClick() {
        startActivityForResult(AddressBookIntents.selectIntent(true), REQUEST_PICK);
    }

    @Override
    public void onRemoveClick() {
        Intent intent = EChatUsersActivity.createIntent(null, 5, users, false, null, null);
        intent.setClass(this, EChatUsersActivity.class);
        startActivityForResult(intent, REQUEST_REMOVE);
    }

    @Override
    public void openMemberList() {
        Intent intent = EChatUsersActivity.createIntent(null, 1, users, true, null, null);
        intent.setClass(this, EChatUsersActivity.class);
        intent.putExtra("WHO_LAUNCH", "EChatroomCreateActivity");
        startActivity(intent);
    }

    @Override
    public void pickAvatar() {
        Intent intent = new Intent(this, AvatarPickerActivity.class);
        intent.putExtra("avatar", avatar);
        startActivityForResult(intent, REQUEST_AVATAR);
    }

    @Override
    public void editName() {
        askText(R.string.echat_motify_chat_name, subject, new TextCallback() {
            @Override
            public void onText(String text) {
                subject = text;
                adapter.setSubject(text);
            }
        });
    }

    @Override
    public void onDescriptionEdit(boolean isAdmin) {
        askText(R.string.echat_motify_chat_description, description, new TextCallback() {
            @Override
            public void onText(String text) {
                description = text;
                adapter.setDescription(text);
            }
        });
    }

    // The group does not exist yet: its other settings come with the group settings screen.

    @Override
    public void onCreateGroupClick() {
    }

    @Override
    public void onMuteChanged() {
    }

    @Override
    public void onClearRecords() {
    }

    @Override
    public void onLeaveGroup() {
    }

    @Override
    public void onReportClick() {
    }

    @Override
    public void setStarred(boolean isStarred) {
    }

    @Override
    public void openMemberSelection() {
    }

    @Override
    public void onExitRequested(boolean isAdmin) {
    }

    @Override
    public void openChatRecords() {
    }

    @Override
    public void openConversation() {
    }

    @Override
    public void openGroupFiles() {
    }

    @Override
    public void openMemberPicker() {
    }
}
