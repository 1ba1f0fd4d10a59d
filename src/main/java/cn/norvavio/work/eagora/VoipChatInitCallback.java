package cn.norvavio.work.eagora;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.norvavio.work.base.contacts.launcher.ILauncher;

/**
 * Builds the intent of a BeInviteVideoUI launch: EVoipActivity, told by "launch_activity" which
 * call screen to open, with the launch's extras.
 */
public class VoipChatInitCallback implements ILauncher.LaunchIntentBuilder {
    private final ILauncher.UIType uiType;

    public VoipChatInitCallback(VoipChatInitProxy proxy) {
        this(ILauncher.UIType.BeInviteVideoUI);
    }

    protected VoipChatInitCallback(ILauncher.UIType uiType) {
        this.uiType = uiType;
    }

    @Override
    public Intent buildIntent(Context context, Bundle bundle) {
        return new Intent(context, EVoipActivity.class).putExtras(bundle)
                .putExtra("launch_activity", uiType);
    }
}
