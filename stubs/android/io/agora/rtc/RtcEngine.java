package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Agora RTC SDK's engine (no registry serves a runnable one, and a JVM has no
 * audio or camera): it keeps the channel this device is in and reports joining and leaving to
 * the handler on the main thread, as the SDK's callbacks would; no media flows.
 */
public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel;
    private long joinedAt;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /** 0 when the join starts, -17 (refused) while already in a channel. */
    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (channel != null) {
            return -17;
        }
        channel = channelName;
        joinedAt = System.currentTimeMillis();
        final int uid = optionalUid != 0 ? optionalUid : (int) (Math.random() * Integer.MAX_VALUE) + 1;
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(channelName, uid, (int) (System.currentTimeMillis() - joinedAt));
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
        channel = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(stats);
            }
        });
        return 0;
    }
}
