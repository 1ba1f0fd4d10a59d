/*
 * A pass-through activity. It reads the target UI type from the "launch_activity" extra and copies
 * the remaining extras into a new intent. It then starts the answer screen for BeInviteVideoUI or
 * the call screen for VideoUI, and finishes itself.
 */
package cn.norvavio.work.eagora;

import android.content.Intent;
import android.os.Bundle;

import cn.norvavio.work.base.BaseActivity;
import cn.norvavio.work.base.contacts.launcher.ILauncher;

public class EVoipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enter();
    }

    /**
     * 界面跳转
     */
    public void enter() {
        ILauncher.UIType type = ILauncher.UIType.fromIntent(getIntent(),
                "launch_activity");
        // The type extra is removed before the extras are copied, so the target activity does not
        // receive it.
        getIntent().removeExtra("launch_activity");
        Intent i = new Intent();
        i.putExtras(getIntent().getExtras());
        switch (type) {
            case BeInviteVideoUI:
                // 从邀请界面启动
                i.setClass(this, AnswerActivity.class);
                break;
            case VideoUI:
                // 从通话界面启动
                i.setClass(this, ChannelActivity.class);
                break;
            // Any other type leaves the intent without a target class.
            default:
                break;
        }
        startActivity(i);
        finish();
    }
}
