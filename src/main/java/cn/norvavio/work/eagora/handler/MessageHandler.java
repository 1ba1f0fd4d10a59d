/*
 * Forwards Agora RTC engine callbacks to one pluggable RtcEventListener, so the rest of the app
 * gets connection, channel and remote-user events without subclassing the engine handler. Each
 * override reads the current listener once, does nothing if none is set, and otherwise passes the
 * arguments straight through. The listener can be swapped or cleared at any time through its
 * setter.
 */
package cn.norvavio.work.eagora.handler;

import cn.norvavio.work.eagora.RtcEventListener;

import io.agora.rtc.IRtcEngineEventHandler;

public class MessageHandler extends IRtcEngineEventHandler {
    /**
     * When null, every incoming engine event is silently dropped; there is no queue that replays
     * events to a listener set later.
     */
    private RtcEventListener eventListener;

    public RtcEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(RtcEventListener eventListener) {
        this.eventListener = eventListener;
    }


    @Override
    public void onError(final int err) {
        // Reading the listener into a local once means the null check and the call use the same
        // object, so a concurrent setEventListener(null) between them cannot cause a
        // NullPointerException.
        RtcEventListener listener = this.getEventListener();
        if (listener != null) {
            listener.onError(err);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height,
                                          final int elapsed) {
        RtcEventListener listener = this.getEventListener();
        if (listener != null) {
            listener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onJoinChannelSuccess(final String channel, final int uid,
                                     final int elapsed) {
        RtcEventListener listener = this.getEventListener();
        if (listener != null) {
            listener.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onLeaveChannel(final RtcStats stats) {
        RtcEventListener listener = this.getEventListener();
        if (listener != null) {
            listener.onLeaveChannel(stats);
        }
    }

    @Override
    public void onRtcStats(final RtcStats stats) {
        RtcEventListener listener = this.getEventListener();
        if (listener != null) {
            listener.onRtcStats(stats);
        }
    }

    @Override
    public void onUserJoined(final int uid, final int elapsed) {
        RtcEventListener listener = this.getEventListener();
        if (listener != null) {
            listener.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserMuteVideo(final int uid, final boolean muted) {
        RtcEventListener listener = this.getEventListener();
        if (listener != null) {
            listener.onUserMuteVideo(uid, muted);
        }
    }

    @Override
    public void onUserOffline(final int uid, final int reason) {
        // Only the uid is forwarded; the engine's reason code is not passed on to the listener.
        RtcEventListener listener = this.getEventListener();
        if (listener != null) {
            listener.onUserOffline(uid);
        }
    }

}
