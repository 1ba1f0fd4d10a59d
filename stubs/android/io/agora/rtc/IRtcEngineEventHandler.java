package io.agora.rtc;

/**
 * Stand-in for the Agora RTC SDK's engine callbacks (a media engine is not rebuilt here): the
 * callbacks that RtcEngine (the stand-in) reports, each empty until overridden.
 */
public abstract class IRtcEngineEventHandler {

    /** A call's statistics; the stand-in counts only its duration. */
    public static class RtcStats {
        /** Seconds since the channel was joined. */
        public int totalDuration;
    }

    public void onError(int err) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserOffline(int uid, int reason) {
    }
}
