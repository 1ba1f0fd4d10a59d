package cn.norvavio.moffice.shareplay;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.norvavio.moffice.shareplay.intent.ShareplayManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share-play as the chat starts it: the office app is asked to present the file, and its access
 * code and state broadcasts come back to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareplayManagerTest {

    @Test
    public void startAsksTheOfficeAppAndHearsItsAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<String>();
        ShareplayManager manager = new ShareplayManagerImpl(app, new ShareplayManager.ShareplayListener() {
            public void onStateChanged(int state) {
                heard.add("state " + state);
            }

            public void onConnectCode(int connCode) {
                heard.add("conn " + connCode);
            }

            public void onAccessCodeReceived(String accessCode, String hostUrl) {
                heard.add("code " + accessCode + " " + hostUrl);
            }
        });

        manager.startShareplay("cn.office.viewer", "/sdcard/talk.pptx", "srv");
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.norvavio.moffice.shareplay.intent.action.THIRD_SHAREDPLAY_ACTION", start.getAction());
        assertEquals("cn.office.viewer", start.getPackage());
        assertEquals("/sdcard/talk.pptx", start.getStringExtra("FILEPATH"));
        assertTrue(start.getBooleanExtra("ppt_sharedplay", false));

        app.sendBroadcast(new Intent("cn.norvavio.moffice.shareplay.accesscode_server.action")
                .putExtra("cn.norvavio.moffice.shareplay.accesscode", "A1B2")
                .putExtra("cn.norvavio.moffice.shareplay.server", "http://play.local")
                .putExtra("cn.norvavio.moffice.shareplay.conncode", 7));
        app.sendBroadcast(new Intent("SHAREPLAY_RETURNSTATE_ACTION").putExtra("cn.norvavio.moffice.shareplay_state", 2));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[code A1B2 http://play.local, conn 7, state 2]", heard.toString());

        manager.connectShareplay("cn.office.viewer", "A1B2", "srv");
        Intent join = shadowOf(app).getNextStartedActivity();
        assertEquals("A1B2", join.getStringExtra("ppt_sharedplayConnect_accessCode"));
        assertTrue(join.getBooleanExtra("ppt_sharedplayConnect", false));
    }
}
