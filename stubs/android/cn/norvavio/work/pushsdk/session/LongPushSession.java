package cn.norvavio.work.pushsdk.session;

import android.content.Context;
import android.util.Log;

import cn.norvavio.work.pushsdk.PushConfig;

import java.io.IOException;

/**
 * Stand-in for the push SDK's long-push session (no registry serves the SDK): keeps one request
 * open at the push server, which answers as soon as a message arrives or after the heartbeat
 * interval; on a failure it waits one interval before trying again.
 */
public class LongPushSession extends PushSession {

    public LongPushSession(Context context, PushConfig config) {
        super(context, config);
    }

    @Override
    protected void loop(Thread self) {
        while (isRunning(self)) {
            try {
                fetch("/push/wait", interval);
            } catch (IOException e) {
                Log.w("LongPushSession", e.getMessage());
                try {
                    Thread.sleep(interval * 1000L);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }
}
