/*
 * Lets the user compose a receipt message for a group chat and hands it back to the caller as an
 * activity result instead of sending it. onCreate reads the chatroom id and receipt type, builds a
 * four-column list, and loads the group members in the background. The adapter reports header
 * creation and text changes back through adapterListener; for type 1 the header creation adds a
 * reminder-time fragment. Recipients can be picked through EChatUsersActivity. If none are picked,
 * send falls back to every loaded member except the current user. Send is only clickable once the
 * text is non-empty, and leaving with text asks for confirmation.
 */
package cn.norvavio.work.echat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomUserListResult;
import cn.norvavio.work.base.contacts.addressbook.team.GroupMemberData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.upload.Uploader;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.echat.ui.ReceiptCreateAdapter;
import cn.norvavio.work.echat.ui.ReminderDateFragment;
import cn.norvavio.work.echat.widgets.EchatToolbar;
import cn.norvavio.work.impub.BaseChatActivity;
import cn.norvavio.work.impub.message.MessageTypes;
import cn.norvavio.work.impub.network.bean.ChatroomUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class EReceiptCreateActivity extends BaseChatActivity {
    private EchatToolbar toolbar;

    private int receiptType;
    private String chatroomId;
    /**
     * Ids of every loaded group member, the current user included. It is null until loadMembers
     * succeeds, and also when the group is empty.
     */
    private String[] userIds;
    /**
     * users is the full member list handed to the picker. checkedUsers is the picker's last
     * selection and is passed back to it on the next open.
     */
    private ArrayList<UserInfo> users, checkedUsers;
    private ReceiptCreateAdapter userAdapter;
    private RecyclerView recyclerView;
    private Handler handler = new Handler();
    private TextView sendView;
    /**
     * Latest text reported by the adapter. It decides whether leaving asks for confirmation, and
     * it becomes the result's content.
     */
    private String content;
    /**
     * Only created for receipt type 1, in onHeaderCreated; the send path reads its time only for
     * that type.
     */
    private ReminderDateFragment timeFragment;

    @Override
    protected String getRequestTag() {
        return hashCode() + "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        chatroomId = intent.getStringExtra("chatroom");
        receiptType = intent.getIntExtra("receipt_type", 0);
        // Without a chatroom id, no layout is set and no members are loaded.
        if (TextUtils.isEmpty(chatroomId)) {
            return;
        }
        setContentView(R.layout.echat_receipt_create_layout);
        initViews();
        loadMembers();
        // Swipe-back is off, so the exits handled here are the back key and the toolbar, and both
        // go through confirmExit.
        setSwipeBackEnable(false);
    }

    private void initViews() {
        toolbar = (EchatToolbar) findViewById(R.id.receipt_toolbar);
        setSupportActionBar(toolbar);
        String name = getResources().getString(MessageTypes.getMessageTypeRes(receiptType));
        getSupportActionBar().setTitle(name);
        toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                confirmExit();
            }
        });

        userAdapter = new ReceiptCreateAdapter();
        userAdapter.setListener(adapterListener);
        recyclerView = (RecyclerView) findViewById(R.id.detail_view);
        recyclerView.setHasFixedSize(true);

        // Four columns: section positions and editable positions span the full row, and every
        // other position takes one column.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                return userAdapter.isSectionPosition(position) || userAdapter.canEditPosition(position) ?
                        layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(userAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        sendView = (TextView) findViewById(R.id.echat_send);
        sendView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Explicitly picked recipients take priority; their contact ids are copied in list
                // order.
                ArrayList<UserInfo> members = userAdapter.getMembers();
                String[] copyUserIds = null;
                if (members != null && members.size() > 0) {
                    copyUserIds = new String[members.size()];
                    for (int i = 0; i < members.size(); i++) {
                        String memberId = members.get(i).getContactId();
                        copyUserIds[i] = memberId;
                    }
                }
                Intent data = new Intent();
                // With no picked recipients, send falls back to all loaded members minus the
                // current user, and the tap does nothing if members haven't loaded. The array is
                // sized on the basis that the current user appears once; for example, 5 members
                // give 4 receivers.
                if (copyUserIds == null) {
                    //设置默认群成员
                    if (userIds == null) {
                        return;
                    }
                    String meId = SessionHolder.getUserId();
                    copyUserIds = new String[userIds.length - 1];
                    int index = 0;
                    for (String userId : userIds) {
                        if (!userId.equals(meId)) {
                            copyUserIds[index++] = userId;
                        }
                    }
                }
                data.putExtra("receivers", copyUserIds);
                data.putExtra("receipt_type", receiptType);
                // Type 1 carries a reminder. The content is uploaded with the picked time, and the
                // time in milliseconds goes into extra_content. The returned content gets the
                // time, formatted as yyyy-MM-dd HH:mm, in brackets on its own first line.
                if (receiptType == 1) {
                    Uploader.upload(content, timeFragment.getTimeInMillis(), null);
                    data.putExtra("extra_content", String.valueOf(timeFragment.getTimeInMillis()));
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date = new Date(timeFragment.getTimeInMillis());
                    String dateStr = format.format(date);
                    data.putExtra("content", "【" + dateStr + "】\n" + content);
                } else {
                    data.putExtra("content", content);
                }
                // The caller gets receivers, receipt_type and content, plus extra_content for type
                // 1, and does the actual sending.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Stays unclickable until onInputChanged reports non-empty text.
        sendView.setClickable(false);
    }

    /**
     * Empty content exits at once. Otherwise a dialog naming the receipt type asks first, and only
     * its exit button finishes the screen.
     */
    private void confirmExit() {
        if (TextUtils.isEmpty(content)) {
            finish();
        } else {
            CustomDialog dialog = new CustomDialog(this);
            String type = getString(MessageTypes.getMessageTypeRes(receiptType));
            String message = String.format(getString(R.string.echat_receipt_exit_tip), type);
            dialog.setMessage(message);
            dialog.setNegativeButton(R.string.public_cancel, null);
            dialog.setPositiveButton(R.string.public_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Requests members with 0 and Integer.MAX_VALUE as the range arguments. A non-null, successful
     * result replaces users and userIds together. Errors are ignored, so both keep their previous
     * values.
     */
    private void loadMembers() {
        GroupMemberData.getInstance().loadGroupMembers(chatroomId, 0, Integer.MAX_VALUE, new ApiCallback<ChatroomUserListResult>() {
            @Override
            public void onSuccess(ChatroomUserListResult entity) {
                if (entity != null && entity.isSuccess()) {
                    List<ChatroomUser> chatroomUsers = entity.getChatroomUsers();
                    ArrayList<UserInfo> members = new ArrayList<UserInfo>();
                    String team_owner_name = SessionHolder.getSession().userInfo.nickname;
                    int length = chatroomUsers.size();
                    // For an empty group copyUserIds stays null and the loop body never runs, so
                    // userIds ends up null.
                    String[] copyUserIds = length > 0 ? new String[length] : null;
                    for (int i = 0; i < chatroomUsers.size(); i++) {
                        ChatroomUser user = chatroomUsers.get(i);
                        String userId = user.getUserId();
                        String name = user.getRealName();
                        String portraitUri = user.getAvatar();
                        int teamRole = user.getTeamRole();
                        String nickName = user.getNickName();
                        copyUserIds[i] = userId;
                        // Each server record is turned into the contacts UserInfo type, with the
                        // user id stored as the contact id that send reads back.
                        UserInfo member = new UserInfo();
                        member.setPortrait(portraitUri);
                        member.setName(name);
                        member.setContactId(userId);
                        member.setTeamRole(teamRole);
                        member.setNickname(nickName);
                        members.add(member);
                        if (user.getUserId().equals(SessionHolder.getUserId())) {
                        }
                    }
                    users = members;
                    userIds = copyUserIds;
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker keeps the previous selection.
        if (resultCode == RESULT_CANCELED) {

        } else if (resultCode == RESULT_OK) {
            // Request code 0 is the picker started in onAddClick. A null or empty selection shows
            // the no-followers state and is turned into an empty list, so checkedUsers is non-null
            // after any OK result.
            if (requestCode == 0) {
                checkedUsers = data.getParcelableArrayListExtra("checkedUsers");
                if (checkedUsers != null && checkedUsers.size() > 0) {
                    userAdapter.setNoFollowersVisible(false);
                } else {
                    userAdapter.setNoFollowersVisible(true);
                    if (checkedUsers == null) {
                        checkedUsers = new ArrayList<UserInfo>();
                    }
                }
                userAdapter.setMembers(checkedUsers);
            }
        }
    }

    private ReceiptCreateAdapter.ReceiptListener adapterListener = new ReceiptCreateAdapter.ReceiptListener() {
        @Override
        public void onAddClick() {
            // The current user's id is passed to the picker as a filter, matching the send
            // fallback that also leaves them out.
            HashSet<String> filters = new HashSet<String>();
            filters.add(SessionHolder.getUserId());
            Intent intent = EChatUsersActivity.createIntent(chatroomId, 4, users, false, filters, checkedUsers);
            intent.setClass(EReceiptCreateActivity.this, EChatUsersActivity.class);
            startActivityForResult(intent, 0);
        }

        @Override
        public void onHeaderCreated(View headerView) {
            // Only type 1 receipts get the date fragment, added to the receipt_extra container.
            if (receiptType == 1) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                timeFragment = ReminderDateFragment.newInstance();
                fragmentManager.beginTransaction().add(R.id.receipt_extra, timeFragment).commit();
            }
        }

        @Override
        public void onInputChanged(String s) {
            content = s;
            // Any non-empty text makes send clickable and blue, and empty text makes it
            // unclickable and grey; the label is reset either way.
            if (TextUtils.isEmpty(s)) {
                sendView.setClickable(false);
                sendView.setText(R.string.echat_send);
                sendView.setTextColor(0xffb5b9bd);
            } else {
                sendView.setClickable(true);
                sendView.setText(R.string.echat_send);
                sendView.setTextColor(0xff5393fe);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to confirmExit, so it behaves like the toolbar's
        // navigation icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
