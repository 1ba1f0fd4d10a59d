package cn.norvavio.work.eagora.call;

import android.content.Context;

import cn.norvavio.work.eagora.RtcEventListener;
import cn.norvavio.work.eagora.handler.MessageHandler;

import io.agora.rtc.RtcEngine;

/**
 * A call screen's engine: init creates it, joinChannel and hangUp enter and leave the call's
 * channel, destroy leaves and stops the callbacks.
 */
public class CallController {
    private final Context context;
    private final MessageHandler messageHandler = new MessageHandler();
    private RtcEngine rtcEngine;

    public CallController(Context context) {
        this.context = context;
    }

    public void init() {
        rtcEngine = RtcEngine.create(context, null, messageHandler);
    }

    public void setEventListener(RtcEventListener listener) {
        messageHandler.setEventListener(listener);
    }

    public int joinChannel(String channelName) {
        return rtcEngine.joinChannel(null, channelName, null, 0);
    }

    public void hangUp() {
        rtcEngine.leaveChannel();
    }

    public void destroy() {
        hangUp();
        messageHandler.setEventListener(null);
    }
}
