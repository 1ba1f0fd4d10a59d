package cn.norvavio.cloud;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.file.RenameRequest;
import cn.norvavio.work.yunsdk.prefs.YunPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cn.norvavio.cloud.CloudScreens.myDocuments;
import static cn.norvavio.cloud.CloudScreens.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The cloud client: after its keys are gone (sign-out clears them) a request fetches a new session
 * for the signed-in user before it goes out; the server's refusal reaches the user as its text.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudClientTest {

    @Test
    public void requestWithoutKeysFetchesTheSession() throws Exception {
        CloudScreens.signIn();
        CloudClient.logout();
        assertTrue(YunPreferences.getInstance().isCredentialMissing());

        GroupInfo group = myDocuments();

        assertEquals("special", group.getType());
        assertFalse(YunPreferences.getInstance().isCredentialMissing());
    }

    @Test
    public void refusalShowsTheServersMessage() throws Exception {
        CloudScreens.signIn();
        GroupInfo group = myDocuments();
        FileInfo file = upload(group, 0, "memo.txt", "memo");
        try {
            CloudClient.getApiClient().execute(new RenameRequest(group.getId(), file.getFileid(), ""), null).get();
            fail("an empty name was taken");
        } catch (ServiceException refused) {
            assertEquals("name is empty", new CloudErrorMessage(null, refused).getMessage());
        }
    }
}
