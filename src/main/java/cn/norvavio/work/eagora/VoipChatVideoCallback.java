package cn.norvavio.work.eagora;

import cn.norvavio.work.base.contacts.launcher.ILauncher;

/**
 * Builds the intent of a VideoUI launch (the call screen).
 */
public class VoipChatVideoCallback extends VoipChatInitCallback {

    public VoipChatVideoCallback(VoipChatInitProxy proxy) {
        super(ILauncher.UIType.VideoUI);
    }
}
