/*
 * Runs a meeting editor whose screen is a web page; the page calls back through a JavaScript
 * bridge named "meeting" to close, pick a time, pick users, report its edit status or send the
 * meeting. Choices made in other screens come back through onActivityResult and are pushed into
 * the page by calling its setUserList, setMeetTime or setRemindTime functions. The invoke key in
 * the launching intent picks the mode: with the meeting key, users come from a chatroom picker and
 * the meeting goes back to the caller as a result; otherwise users come from a contact selector,
 * and sending creates a chatroom and posts the meeting there. meetingStatus, set by the page,
 * decides what back does.
 */
package cn.norvavio.work.appmarket.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.ReminderDateActivity;
import cn.norvavio.work.appmarket.reminder.util.ClickThrottle;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.launcher.ILauncher;
import cn.norvavio.work.base.contacts.launcher.UILauncher;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.base.upload.Uploader;
import cn.norvavio.work.base.webview.WebAppActivity;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.chat.chatroom.ChatroomCreator;
import cn.norvavio.work.impub.chat.message.MessageSendCallback;
import cn.norvavio.work.impub.network.bean.Chatroom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebMeetingActivity extends WebAppActivity {
    public static final String TAG = WebMeetingActivity.class.getSimpleName();

    /**
     * Keys are the selected ids; they feed the page's user list and, later, the chatroom members
     * and message recipients.
     */
    private HashMap<String, String> selectedEntities;
    /**
     * Tip from the latest time request; empty routes the picked time to setMeetTime, non-empty to
     * setRemindTime.
     */
    private String reminderTitle = "";
    /**
     * handleBack compares this against "not init", "clean" and "dirty"; it starts as "not init"
     * until the page reports a status.
     */
    private String meetingStatus = "not init";
    /**
     * Empty after onCreate and replaced by the picker's result; if still empty when sending in
     * invoke mode, chatroomUsers are returned instead.
     */
    private ArrayList<UserInfo> checkedUsers;
    private ArrayList<UserInfo> chatroomUsers;



    private String invokeAction; // intent's action who invoke MeetingActivity

    public WebMeetingActivity() {
        selectedEntities = new HashMap<String, String>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from openUserSelector; the extra replaces the map, so the clear only
        // empties the previous instance.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            selectedEntities.clear();
            selectedEntities = (HashMap<String, String>) data.getSerializableExtra("selected_entities");
            // Joins keys with ";" placed before every key but the first, e.g. keys a and b give
            // "a;b"; order follows HashMap iteration.
            Iterator<Map.Entry<String, String>> it = selectedEntities.entrySet().iterator();
            StringBuilder userIdList = new StringBuilder();

            while (it.hasNext()) {
                if (userIdList.length() > 0) {
                    userIdList.append(";");
                }
                Map.Entry<String, String> entry = it.next();
                userIdList.append(entry.getKey());
            }

            String user_list = userIdList.toString();
            webView.loadUrl("javascript:setUserList('" + user_list + "')");
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // Request 1001 comes from onSelectTime; a missing extra yields 0, the epoch.
            long date = data.getLongExtra("cn.norvavio.work.select.date", 0);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date);
            String meetTime = sdf.format(c.getTime());

            // reminderTitle was stored when the time screen was opened, so it tells which page
            // setter this time belongs to.
            if (TextUtils.isEmpty(reminderTitle))
                webView.loadUrl("javascript:setMeetTime('" + meetTime + "')");
            else
                webView.loadUrl("javascript:setRemindTime('" + meetTime + "')");
        } else if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {// list of check's user for Work

            // Request 1005 comes from openUserPicker; the list stores the picked users and the
            // page gets their contact ids.
            checkedUsers = data.getParcelableArrayListExtra("checkedUsers");
            StringBuilder userIdList = new StringBuilder();
            for (UserInfo info: checkedUsers) {
                if (userIdList.length() > 0) {
                    userIdList.append(";");
                }
                userIdList.append(info.getContactId());
            }

            Log.i(TAG, checkedUsers.toArray().toString() + "  " + userIdList.toString());

            String user_list = userIdList.toString();
            webView.loadUrl("javascript:setUserList('" + user_list + "')");
        }

    }

    /**
     * Starts nothing when url is empty; otherwise passes url and title under the keys INTENT_URL
     * and TITLE.
     */
    public static void launch(final Context context, final String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setClass(context, WebMeetingActivity.class);
            intent.putExtra("INTENT_URL", url);
            intent.putExtra("TITLE", title);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here; isInvokeMeeting checks it each time to choose between the two modes.
        invokeAction = getIntent().getStringExtra("InvokeIntentKey");

        chatroomUsers = getIntent().getParcelableArrayListExtra("chatroomUsers");
        checkedUsers = new ArrayList<>();

        // Handed to MeetingJsBridge, which is exposed to the page under the name "meeting", so
        // these methods are triggered from page script.
        MeetingCallback callback = new MeetingCallback() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onSelectTime(long tamp, String tip) {
                Intent intent = new Intent(WebMeetingActivity.this, ReminderDateActivity.class);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(tamp);
                // The date screen opens at the page's timestamp; only an empty tip adds the
                // meeting title and invoke-key extras.
                intent.putExtra("cn.norvavio.work.default.date", c);
                reminderTitle = tip;
                if (TextUtils.isEmpty(tip)) {
                    intent.putExtra("cn.norvavio.work.appmarket.reminder.title", getString(R.string.market_meeting_date));
                    intent.putExtra("cn.norvavio.work.appmarket.invoke.key", getString(R.string.market_meeting_title));
                }
                startActivityForResult(intent, 1001);
            }

            @Override
            public void onSelectUsers(String tip) {
                // Invoke mode picks from the chatroom's users; otherwise the tip is treated as
                // preselected ids.
                if (isInvokeMeeting()) {
                    openUserPicker();
                } else
                    openUserSelector(tip);
            }

            @Override
            public void onSendMeetingInfo(String result, String format) {

                // ignore rapid repeated clicks
                if (!ClickThrottle.isRapidClick()) createMeeting(result, format);

            }

            @Override
            public void onWebViewStatus(String status) {
                meetingStatus = status;
            }
        };

        webView.addJavascriptInterface(new MeetingJsBridge(callback), "meeting");

        // The toolbar back and the hardware back key both go through handleBack.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                handleBack();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBack();
            // Consuming the key stops the default back behaviour, so the page can keep control
            // while its state is dirty.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The checks run one after another, not as else branches: an open loading dialog is dismissed
     * and the screen finished, a "not init" or "clean" state finishes, "dirty" hands back to the
     * page's goBack, and any other status does nothing.
     */
    private void handleBack() {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss(WebMeetingActivity.this);
            finish();
        }
        if ("not init".equalsIgnoreCase(meetingStatus) || "clean".equalsIgnoreCase(meetingStatus)) {
            finish();
        }
        if ("dirty".equalsIgnoreCase(meetingStatus)) {
            webView.loadUrl("javascript:goBack()");
        }
    }

    /**
     * @return  whether the activity was invoked with the meeting invoke key
     */
    private boolean isInvokeMeeting() {
        // Case-insensitive; a null or empty action gives false.
        return !TextUtils.isEmpty(invokeAction) && "cn.norvavio.work.invoke.meeting".equalsIgnoreCase(invokeAction);
    }
    /**
     * open contact user's picker
     */
    private void openUserPicker() {

        try {
            // onActivityResult 用
            int reqCode = 1005;

            Bundle bundle = new Bundle();
            // Sends the chatroom users and the current checks so the picker can start from the
            // earlier selection.
            bundle.putInt("start_opt_type", 4);
            bundle.putParcelableArrayList("chat_all_users", chatroomUsers);
            bundle.putParcelableArrayList("checked_list", checkedUsers);
            UILauncher.getInstance().launchForResult(ILauncher.UIType.ChatroomSelectUsersUI, bundle, reqCode, this);
        } catch (Exception exception) {
            // Any failure is printed and swallowed, so no picker opens and nothing reaches
            // onActivityResult.
            exception.printStackTrace();
        }
    }


    private void openUserSelector(final String userIds) {
        // For example "a;b" gives pre_list ["a","b"]; an empty tip gives one empty element.
        String[] preList = userIds.split(";");
        Intent intent = new Intent();
        intent.putExtra("pre_list", preList);
        // Resolved by class name inside this app's own package.
        intent.setClassName(getPackageName(), "cn.norvavio.work.contact.SelectActivity");
        startActivityForResult(intent, 1);
    }

    /**
     * 创建群聊,成功创建,关闭界面
     * @param result 消息内容
     * @param format 时间
     */
    private void createMeeting(final String result, String format) {
        // Default time is 15 minutes from now (900000 ms), kept if format fails to parse.
        long tamp = System.currentTimeMillis() + 900000L;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // Parses with the device's default time zone, in the same pattern the time picker
            // writes back to the page.
            tamp = sdf.parse(format).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        final long meetingTime = tamp;
        String prex = "会议主题:";
        // Name is the text after the prefix up to the first newline, e.g. "会议主题:Weekly\n..." gives
        // "Weekly"; result must contain a newline after the prefix.
        String chatRoomName = result.substring(prex.length(), result.indexOf("\n"));
        
        if (isInvokeMeeting()) {
            // Invoke mode uploads the meeting, returns content, time and people to the caller,
            // unregisters the picker's recovery handler and finishes.
            Uploader.uploadDefault(result, meetingTime, null);
            
            Intent intent = new Intent();
            intent.putExtra("cn.norvavio.work.content", result);
            intent.putExtra("cn.norvavio.work.time", meetingTime);
            intent.putExtra("cn.norvavio.work.people", (checkedUsers.isEmpty() ? chatroomUsers: checkedUsers));
            setResult(RESULT_OK, intent);
            UILauncher.getInstance().unregisterRecoveryHandler(ILauncher.UIType.ChatroomSelectUsersUI);

            finish();
        } else {
            LoadingDialog.show(this);
            // Otherwise a chatroom is created from selectedEntities while the loading dialog
            // blocks, and the meeting text is sent once it exists.
            IMManager.getInstance().getChatRoomManager().createChatroom(this, selectedEntities, chatRoomName, new ChatroomCreator.ChatroomCreateListener() {
                @Override
                public void onCreated(Context context, Chatroom chatroom) {
                    Collection<String> typeIds = selectedEntities.keySet();
                    // keySet is a view, so this also removes the current user from
                    // selectedEntities; recipients are everyone except the sender.
                    typeIds.remove(SessionHolder.getUserId());
                    String[] typeIdArray = new String[typeIds.size()];
                    typeIds.toArray(typeIdArray);

                    IMManager.getInstance().getMessageProcessor().sendAckGroupMessage(chatroom.getId(),
                            typeIdArray, result, 2, meetingTime,
                            new MessageSendCallback() {
                                @Override
                                public void onSuccess() {
                                    // Success dismisses the dialog, uploads the meeting and closes
                                    // the screen.
                                    if (LoadingDialog.isShowing())
                                        LoadingDialog.dismiss(WebMeetingActivity.this);
                                    Uploader.uploadDefault(result, meetingTime, null);
                                    finish();
                                }

                                @Override
                                public void onFailure(int code) {
                                    if (LoadingDialog.isShowing())
                                        LoadingDialog.dismiss(WebMeetingActivity.this);
                                    // Failure only shows a timeout toast and keeps the screen
                                    // open, so the user can send again.
                                    ToastUtil.showToastResWithDuration(WebMeetingActivity.this, R.string.public_network_connect_timeout, Toast.LENGTH_SHORT);
                                }
                            });
                }

                @Override
                public void onCreateFailed(Context context, Chatroom chatroom) {
                    // A failed chatroom creation is reported the same way and nothing is sent.
                    if (LoadingDialog.isShowing())
                        LoadingDialog.dismiss(WebMeetingActivity.this);
                    ToastUtil.showToastResWithDuration(WebMeetingActivity.this, R.string.public_network_connect_timeout, Toast.LENGTH_SHORT);
                }
            }, true);
        }

    }
}
