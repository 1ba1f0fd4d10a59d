/*
 * Routes chat requests. It makes sure the IM session is logged in, then reads intent extras to
 * decide what to open: forward a cloud file, open chatroom settings, a private or group chat, the
 * chatroom creator, or the app's home screen, and then it finishes. onCreate routes at once when
 * already logged in; otherwise it starts a login with this activity as the callback, so routing
 * resumes in onSuccess or onFailure. The handler turns send results from IM callbacks into toasts.
 * onActivityResult turns a returned id selection into a chat or a new chatroom.
 */
package cn.norvavio.work.echat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.norvavio.cryptio.exception.UnsupportedException;
import cn.norvavio.work.base.BasePasscodeActivity;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.echat.widgets.provider.input.SendCloudFileInputProvider;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.session.SessionHandler;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;

public class MainActivity extends BasePasscodeActivity implements SessionHandler.LoginCallback {
    /**
     * Set when retry is tapped in the login-failed dialog, so the dialog's dismiss listener keeps
     * the activity open while the new login runs.
     */
    private boolean loginRequested = false;
    private boolean isSent = false;
    /**
     * Stays -1 until onCreate copies emm_action_type into it; the routing methods read their own
     * local copies.
     */
    private int actionType = -1;
    /**
     * The Handler is built while the activity is constructed, so it runs on the main looper; SDK
     * callbacks from any thread post here. what 0 shows the success toast and what 1 the failure
     * toast.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    ToastUtil.showToastResWithDuration(MainActivity.this, R.string.echat_send_success, Toast.LENGTH_SHORT);
                    break;
                }
                case 1: {
                    ToastUtil.showToastResWithDuration(MainActivity.this, R.string.echat_send_failure, Toast.LENGTH_SHORT);
                    break;
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for these codes.
            return false;
        }
    });


    /**
     * Returns without any toast when the IM kit instance is absent. A null file reports failure
     * straight away. onSuccess delegates to onSent, so both success callbacks post what 0.
     */
    private void sendCloudFile(FileInfo fileInfo,String chatId){
        if (RongIM.getInstance() == null) {
            return;
        }
        if(fileInfo==null){
            handler.sendEmptyMessage(1);
        }else {
            SendCloudFileInputProvider.sendCloudFileToTarget(fileInfo, chatId, new RongIMClient.SendMessageCallback() {
                public void onSent(Integer integer) {
                    handler.sendEmptyMessage(0);
                }
                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                    handler.sendEmptyMessage(1);
                }
                @Override
                public void onSuccess(Integer integer) {
                    onSent(integer);
                }
            });
        }
    }


    /**
     * A create request opens the chatroom creator and only prints an exception from it. Otherwise
     * a group chat opens using emm_id and emm_title from the launching intent.
     */
    private void openGroupOrCreate(boolean isCreate) {
        if (isCreate) {
            try {
                openCreateChatroom();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String groupId = getIntent().getStringExtra("emm_id");
            String topicName = getIntent().getStringExtra("emm_title");
            RongIM.getInstance().startGroupChat(this, groupId, topicName);
        }
    }

    /**
     * Checks run in a fixed order. A retransmission tag comes first and forwards the cloud file to
     * emm_id; its value is never read. Next, team details with action 2 or 4 opens chatroom
     * settings, and 4 also flags a discussion. Only then does the action type choose the route.
     * Every path ends in finish except creating a group: for example, action 2 with an empty
     * emm_id opens the creator and returns early, so this activity stays open.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        // This local copy shadows the actionType field and defaults to 0 (home) when the extra is
        // absent.
        int actionType = intent.getIntExtra("emm_action_type", 0);
        String tag = intent.getStringExtra("key_retransmission_cloudfile");
        FileInfo fileInfo= (FileInfo) intent.getSerializableExtra("KEY_ENTER_TEAMDETAILS_FILEINFO");
        boolean isTeamDetails= getIntent().getBooleanExtra("key_enter_tream_details_activity",false);
        if(tag!=null){
           sendCloudFile(fileInfo,getIntent().getStringExtra("emm_id"));
        }else if(isTeamDetails&&actionType==2){
            String groupId = getIntent().getStringExtra("emm_id");
            Intent in = new Intent();
            in.setClass(MainActivity.this, EChatroomSettingActivity.class);
            in.putExtra("CHAT_ID", groupId);
            startActivity(in);
        }else if(isTeamDetails&&actionType==4){//讨论组
            String groupId = getIntent().getStringExtra("emm_id");
            Intent in = new Intent();
            in.putExtra("chat_is_discussion", true);
            in.setClass(MainActivity.this,EChatroomSettingActivity.class);
            in.putExtra("CHAT_ID",groupId);
            startActivity(in);
        }else{
            // Any action type other than 1 or 2 falls back, as 0 does, to the home screen.
            switch (actionType) {
                case 0: {
                    routeDefault();
                    break;
                }
                case 1: {
                    openPrivateChat();
                    break;
                }
                case 2: {
                    String sessionId = intent.getStringExtra("emm_id");
                    boolean isCreate = TextUtils.isEmpty(sessionId);
                    openGroupOrCreate(isCreate);
                    if (isCreate) return; // 创建群聊时不finish
                    break;
                }
                default: {
                    routeDefault();
                }
            }
        }
        finish();
    }

    /**
     * Re-reads the extras and acts only on action type 1, which handleIntent already guarantees.
     * If the IM kit instance is missing, nothing opens and handleIntent still finishes.
     */
    private void openPrivateChat() {
        Intent intent = getIntent();
        if (null != intent) {
            int actionType = intent.getIntExtra("emm_action_type", 0);
            String friendId = intent.getStringExtra("emm_id");
            String friendName = intent.getStringExtra("emm_title");
            if (1 == actionType) {
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(this, friendId, friendName);
                    finish();
                }
            }
        }
    }

    /**
     * 默认打开主页面
     */
    private void routeDefault() {
        openHomeActivity();
    }

    /**
     * Copies every extra of the launching intent to the home activity, named by a class string and
     * limited to this package, so that screen sees the same action type and ids.
     */
    private void openHomeActivity() {
        Intent intent = new Intent();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.setPackage(getPackageName());
        intent.setClassName(this, "cn.norvavio.work.MainActivity");
        startActivity(intent);
    }

    /**
     * Built on the UI thread because onFailure can arrive from a login callback thread. Tapping
     * retry starts a new login with this activity as the callback, so a later onSuccess or
     * onFailure routes again. If the dialog is dismissed while loginRequested is false, the
     * activity finishes.
     */
    private void showLoginFailedDialog() {
      runOnUiThread(new Runnable() {
          @Override
          public void run() {
              CustomDialog dialog = new CustomDialog(MainActivity.this);
              dialog.setPositiveButton(R.string.public_try, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      loginRequested = true;
                      try {
                          // This uses the token stored in SessionStorage, while onCreate uses
                          // SessionHolder's token. An UnsupportedException is only printed here.
                          IMManager.getInstance().getListenerRegistry().login(SessionStorage.getSession().token, MainActivity.this);
                      } catch (UnsupportedException e) {
                          e.printStackTrace();
                      }
                  }
              });
              dialog.setNegativeButton(R.string.public_cancel, null);
              dialog.setMessage(R.string.echat_login_failed);
              dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                      if (!loginRequested) {
                          MainActivity.this.finish();
                      }
                  }
              });

              dialog.show();
              // Runs right after show, so every new dialog starts with the flag cleared until
              // retry is tapped.
              loginRequested = false;
          }
      });
    }

    private void openCreateChatroom() {
        Intent intent = new Intent(this, EChatroomCreateActivity.class);
        intent.putExtra("FROM", 3);
        startActivity(intent);
    }

    /**
     * Registers the chat event listeners before routing, the same order onCreate uses when the
     * session is already logged in.
     */
    @Override
    public void onSuccess() {
        EChatEventSetup.getInstance().registerListeners();
        handleIntent();
    }

    /**
     * The team-details cases still open chatroom settings and finish even though login failed. Any
     * other action shows the retry dialog instead of routing.
     */
    @Override
    public void onFailure() {
        Intent intent = getIntent();
        int actionType = intent.getIntExtra("emm_action_type", 0);
        boolean isTeamDetails= getIntent().getBooleanExtra("key_enter_tream_details_activity",false);
        if(isTeamDetails&&actionType==2){
            String groupId = getIntent().getStringExtra("emm_id");
            Intent in =new Intent();
            in.setClass(MainActivity.this, EChatroomSettingActivity.class);
            in.putExtra("CHAT_ID",groupId);
            startActivity(in);
            finish();
        }else if(isTeamDetails&&actionType==4){//讨论组
            String groupId = getIntent().getStringExtra("emm_id");
            Intent in =new Intent();
            in.putExtra("chat_is_discussion", true);
            in.setClass(MainActivity.this,EChatroomSettingActivity.class);
            in.putExtra("CHAT_ID",groupId);
            startActivity(in);
            finish();
        }else {
            showLoginFailedDialog();
        }
    }

    @Override
    public void finish() {
        Log.e("MainActivity", "MainActivity finish  " + actionType);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 with RESULT_OK is handled; select_ids maps each chosen id to its name.
        // One entry opens a chat directly, as a group when is_group is set. Two or more create a
        // chatroom from the whole map, and an empty map does nothing. The activity finishes after
        // every result, handled or not.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            HashMap<String, String> ids = (HashMap<String, String>) data.getSerializableExtra("select_ids");
            if (ids.size() == 1) {
                String id = ids.keySet().iterator().next();
                String name = ids.get(id);
                boolean isEid = data.getBooleanExtra("is_group", false);
                if (isEid) {
                    RongIM.getInstance().startGroupChat(this, id, name);
                } else {
                    RongIM.getInstance().startPrivateChat(this, id, name);
                }
                // Slides the opened chat in from the right, with no exit animation for this
                // screen.
                overridePendingTransition(R.anim.activity_slide_right_in, 0);
            } else if (ids.size() > 1) {
                IMManager.getInstance().getChatRoomManager().createChatroom(this, ids, null);
            }
        }
        finish();
    }

    /**
     * The actionType field is read here only for the finish log. When already connected, routing
     * happens now; otherwise it waits for onSuccess or onFailure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = getIntent().getIntExtra("emm_action_type", 0);
        Log.e("MainActivity", "MainActivity onCreate  " + actionType);
        // An UnsupportedException from login is only printed, and no routing happens from here in
        // that case.
        if (!IMManager.getInstance().getListenerRegistry().getLoginState().isLoggedIn()) {
            try {
                IMManager.getInstance().getListenerRegistry().login(SessionHolder.getToken(), this);
            } catch (UnsupportedException e) {
                e.printStackTrace();
            }
        }else {
            EChatEventSetup.getInstance().registerListeners();
            handleIntent();
        }
    }

}
