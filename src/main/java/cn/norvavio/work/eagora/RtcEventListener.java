package cn.norvavio.work.eagora;

import io.agora.rtc.IRtcEngineEventHandler.RtcStats;

/**
 * What a call screen hears from the engine (through handler.MessageHandler); each callback does
 * nothing unless the screen overrides it.
 */
public interface RtcEventListener {
    default void onError(int err) {
    }

    default void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    default void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    default void onLeaveChannel(RtcStats stats) {
    }

    default void onRtcStats(RtcStats stats) {
    }

    default void onUserJoined(int uid, int elapsed) {
    }

    default void onUserMuteVideo(int uid, boolean muted) {
    }

    default void onUserOffline(int uid) {
    }
}
