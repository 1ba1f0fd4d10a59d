package cn.norvavio.work.eagora;

import android.app.Activity;
import android.os.Bundle;

import cn.norvavio.work.base.contacts.launcher.ILauncher;

/**
 * Closes a call screen when the chat part recovers its UI type (the other side cancelled,
 * refused or hung up).
 */
public class InviteLauncherListener implements ILauncher.RecoveryHandler {
    private final Activity activity;

    public InviteLauncherListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean recover(Bundle bundle) {
        activity.finish();
        return true;
    }
}
