package cn.norvavio.work.eagora;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.R;
import cn.norvavio.work.base.BaseActivity;
import cn.norvavio.work.base.contacts.launcher.ILauncher;
import cn.norvavio.work.base.contacts.launcher.UILauncher;
import cn.norvavio.work.base.contacts.launcher.info.LaunchInfo;
import cn.norvavio.work.eagora.call.CallController;
import cn.norvavio.work.eagora.util.CallWakeLockHelper;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.model.ImpubMatcher;

/**
 * The call screen: joins the channel of "channel_bean" and shows the call's state until hang up.
 * A caller (action 16) first invites the other side through the chat module.
 */
public class ChannelActivity extends BaseActivity implements RtcEventListener, View.OnClickListener {
    private CallController callController;
    private TextView callState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eagora_channel);
        callState = (TextView) findViewById(R.id.call_state);
        findViewById(R.id.hang_up).setOnClickListener(this);

        LaunchInfo channel = getIntent().getParcelableExtra("channel_bean");
        if (channel.getAction() == 16) {
            // 邀请对方加入频道
            ImpubMatcher.Args invite = new ImpubMatcher.Args();
            invite.title = channel.getRequestId();
            invite.kind = channel.getBizType();
            invite.end = channel.getMsgType();
            invite.setPaths(channel.getTags().get(0));
            IMManager.getInstance().getSessionListener().matches(invite);
        }
        callController = new CallController(this);
        callController.init();
        callController.setEventListener(this);
        callController.joinChannel(channel.getRequestId());
        // 对方拒绝或挂断时关闭
        UILauncher.getInstance().registerRecoveryHandler(ILauncher.UIType.VideoUI, new InviteLauncherListener(this));
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        callState.setText(R.string.eagora_in_call);
    }

    @Override
    public void onClick(View v) {
        callController.hangUp();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        UILauncher.getInstance().unregisterRecoveryHandler(ILauncher.UIType.VideoUI);
    }

    @Override
    protected void onDestroy() {
        callController.destroy();
        // The call is over: the keyguard that the answer screen lifted comes back.
        CallWakeLockHelper.reenableKeyguard();
        super.onDestroy();
    }
}
