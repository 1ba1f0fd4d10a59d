/*
 * Incoming call screen. onCreate keeps the device awake and lifts the keyguard, then shows the
 * caller's name, a text avatar and a voice or video hint from the LaunchInfo in the "channel_bean"
 * extra. It also registers a recovery handler for the invited UI, which finish removes. Hang up
 * ends the CallController call, sends a reject and closes the screen. Answer launches the call UI
 * with action 17 and then sends an accept. onDestroy releases the controller and the wake lock,
 * and puts the keyguard back unless the call screen was opened.
 */
package cn.norvavio.work.eagora;

import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.R;
import cn.norvavio.work.base.BaseActivity;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.launcher.ILauncher;
import cn.norvavio.work.base.contacts.launcher.UILauncher;
import cn.norvavio.work.base.contacts.launcher.info.LaunchInfo;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.eagora.call.CallController;
import cn.norvavio.work.eagora.util.CallWakeLockHelper;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.model.call.CallInfo;

public class AnswerActivity extends BaseActivity implements View.OnClickListener {
    private CallController callController;

    private ImageView remoteAvatar;
    private TextView remoteName;
    private TextView inviteHint;

    // 邀请对方的信息
    private LaunchInfo channel;

    /**
     * Registered for BeInviteVideoUI in onCreate and unregistered in finish.
     */
    private ILauncher.RecoveryHandler launcherListener = new InviteLauncherListener(
            this);

    private PowerManager.WakeLock wakeLock;

    /** Set once the call screen took the call; that screen then puts the keyguard back. */
    private boolean callOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Acquires the wake lock that onDestroy releases, and lifts the keyguard until the call ends.
        setupWindow();

        setContentView(R.layout.eagora_answer);
        bindViews();
        showInviteInfo();

        callController = new CallController(this);
        callController.init();

        // 注册被邀请激活后的回调
        UILauncher.getInstance().registerRecoveryHandler(ILauncher.UIType.BeInviteVideoUI, launcherListener);
    }

    

    /**
     * The screen-on and show-when-locked flags let this screen appear over the lock screen. The
     * wake lock and the keyguard release come from CallWakeLockHelper and are undone in onDestroy.
     */
    private void setupWindow() {
        // 保持屏幕不休眠
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 解锁界面的标志
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // 设定唤醒
        wakeLock = CallWakeLockHelper.acquireWakeLock(this);
        // 取消键盘锁
        CallWakeLockHelper.disableKeyguard(this);
    }

    private void bindViews() {
        remoteAvatar = (ImageView) findViewById(R.id.ic_remote);
        remoteName = (TextView) findViewById(R.id.name_remote);
        inviteHint = (TextView) findViewById(R.id.invite_hint);

        View bHangUp = findViewById(R.id.hang_up);
        View bAnswer = findViewById(R.id.answer);

        bHangUp.setOnClickListener(this);
        bAnswer.setOnClickListener(this);
    }

    private void showInviteInfo() {
        Intent intent = getIntent();
        // The extra must be present, because the next line and onClick both dereference channel.
        channel = intent.getParcelableExtra("channel_bean");

        UserInfo peer = channel.getUserInfo();
        String name = peer.getName();
        String portraitUrl = peer.getPortrait();

        remoteAvatar.setImageDrawable(AvatarUtils.createTextAvatar(name));
        remoteName.setText(name);

        // The type word is put into the eagora_invite_hint format string to build the hint.
        String type = channel.isVoiceCall() ? "语音" : "视频";

        String hint = String.format(getResources().getString(R.string.eagora_invite_hint),
                type);
        inviteHint.setText(hint);
    }

    private void openVideoChannel() {
        Bundle data = new Bundle();

        LaunchInfo channel = getIntent().getParcelableExtra(
                "channel_bean");
        // 角色是被邀请人，此时的action为接收
        channel.setAction(17);

        data.putParcelable("channel_bean", channel);

        // finish runs whether or not launch throws. callOpened is set only after a launch
        // succeeds, which stops onDestroy from re-enabling the keyguard that the call screen now
        // handles.
        try {
            UILauncher.getInstance().launch(ILauncher.UIType.VideoUI,
                    data, AnswerActivity.this);
            callOpened = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }

    }

    /**
     * Both the hang-up path and the answer path end here, and so drop the recovery handler
     * registered in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        UILauncher.getInstance().unregisterRecoveryHandler(ILauncher.UIType.BeInviteVideoUI);
    }

    @Override
    public void onClick(View v) {
        // Both buttons copy the same four identifiers from channel into the CallInfo sent to the
        // VoIP service.
        String callerId = channel.getUserInfo().getContactId();
        int bizType = channel.getBizType();
        int msgType = channel.getMsgType();
        String reqId = channel.getRequestId();

        if (v.getId() == R.id.hang_up) {
            // The local call controller is hung up before the reject is sent.
            callController.hangUp();

            CallInfo callInfo = new CallInfo();
            callInfo.requestId = reqId;
            callInfo.bizType = bizType;
            callInfo.msgType = msgType;
            callInfo.callerId = callerId;

            IMManager.getInstance().getVoipService().rejectCall(callInfo);
            finish();
        } else if (v.getId() == R.id.answer) {
            // openVideoChannel calls finish before acceptCall runs. finish only schedules
            // destruction, so the accept is still sent.
            openVideoChannel();

            CallInfo callInfo = new CallInfo();
            callInfo.requestId = reqId;
            callInfo.msgType = msgType;
            callInfo.bizType = bizType;
            callInfo.callerId = callerId;

            IMManager.getInstance().getVoipService().acceptCall(callInfo);
        }
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a destroy that happens before onCreate has created these.
        if (null != callController)
            callController.destroy();
        if (wakeLock != null) {
            wakeLock.release();
        }
        if (!callOpened) {
            CallWakeLockHelper.reenableKeyguard();
        }
        super.onDestroy();
    }

}
