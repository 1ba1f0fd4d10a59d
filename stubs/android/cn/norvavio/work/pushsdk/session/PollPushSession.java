package cn.norvavio.work.pushsdk.session;

import android.content.Context;
import android.util.Log;

import cn.norvavio.work.pushsdk.PushConfig;

import java.io.IOException;

/**
 * Stand-in for the push SDK's polling session (no registry serves the SDK): after the configured
 * delay, asks the push server for waiting messages once every interval.
 */
public class PollPushSession extends PushSession {

    public PollPushSession(Context context, PushConfig config) {
        super(context, config);
    }

    @Override
    protected void loop(Thread self) {
        try {
            Thread.sleep(config.delay * 1000L);
            while (isRunning(self)) {
                try {
                    fetch("/push/poll", 0);
                } catch (IOException e) {
                    Log.w("PollPushSession", e.getMessage());
                }
                Thread.sleep(interval * 1000L);
            }
        } catch (InterruptedException stop) {
            // stopped
        }
    }
}
