/*
 * Init hook marked for reflective lookup. It registers two launch handlers with UILauncher, one
 * for the invited-call UI and one for the video call UI, and passes this proxy to each.
 */
package cn.norvavio.work.eagora;

import android.content.Context;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.util.DebugLog;
import cn.norvavio.work.base.contacts.launcher.ILauncher;
import cn.norvavio.work.base.contacts.launcher.UILauncher;
import cn.norvavio.work.impub.IMInitBase;

@NeededForReflection
public class VoipChatInitProxy implements IMInitBase {
    @Override
    public void init(Context cx) {
        DebugLog.logIf(true, "init VoipChatInitProxy");

        // 注册被邀请激活后的回调
        UILauncher.getInstance().registerLaunchHandler(ILauncher.UIType.BeInviteVideoUI,
                new VoipChatInitCallback(this));
        // 注册视频通话界面的回调
        UILauncher.getInstance().registerLaunchHandler(ILauncher.UIType.VideoUI,
                new VoipChatVideoCallback(this));

    }

}
