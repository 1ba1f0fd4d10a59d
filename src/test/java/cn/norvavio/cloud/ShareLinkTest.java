package cn.norvavio.cloud;

import android.app.Activity;
import android.widget.Spinner;

import cn.norvavio.cloud.client.CSFileConverter;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.dialog.ShareDialog;
import cn.norvavio.cloud.helper.ShareLink;
import cn.norvavio.cloud.vfs.FileComponent;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.LinkInfo;
import cn.norvavio.work.yunsdk.model.link.ComponentRequest;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkRequest;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkResult;
import cn.norvavio.work.yunsdk.model.link.GetLinkInfoResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A share link's scope is changed and the link closed from the preview's share sheet (as the
 * preview shows it); opened by its sid, a closed link is gone, also once its file's link is asked
 * for again.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {

    @Test
    public void linkScopeChangesThenLinkCloses() throws Exception {
        signIn();
        FileInfo file = upload(myDocuments(), 0, "price-list.txt", "prices");
        String sid = fetchLink(file).getLink().getSid();

        Activity preview = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog sheet = new ShareDialog(preview);
        sheet.show();
        sheet.show(new FileComponent(CSFileConverter.fromFileInfo(file)), 7, "link");
        AppMarketTestApp.waitFor(() -> true);
        Spinner scope = (Spinner) sheet.findViewById(R.id.cloud_file_spinner);
        scope.setSelection(2); // anyone with the link can view
        AppMarketTestApp.waitFor(() -> preview.getString(R.string.cloud_file_share_link_change).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(linkOf(sid).contains("\"ranges\":\"anyone\""));

        scope.setSelection(4); // close the link
        AppMarketTestApp.waitFor(() -> preview.getString(R.string.cloud_file_share_link_close).equals(ShadowToast.getTextOfLatestToast()));
        // asked for again by its file, as the share sheet asks, it stays closed
        fetchLink(file);
        try {
            linkOf(sid);
            throw new AssertionError("the closed link still opens");
        } catch (ServiceException expected) {
            assertEquals(404, expected.getStatusCode());
        }
    }

    /** The file's link, as the share sheet fetches it. */
    static LinkInfo fetchLink(FileInfo file) {
        final LinkInfo[] link = new LinkInfo[1];
        new ShareLink(file).fetchLink(new RequestCallback<GetFileLinkRequest, GetFileLinkResult>() {
            public void onSuccess(GetFileLinkRequest request, GetFileLinkResult result) {
                link[0] = result.getLinkInfo();
            }

            public void onError(GetFileLinkRequest request, ClientException c, ServiceException s) {
                throw new AssertionError(s != null ? s.getMessage() : c.getMessage());
            }
        });
        AppMarketTestApp.waitFor(() -> link[0] != null);
        return link[0];
    }

    /** The link as the server sends it, opened by its sid. */
    static String linkOf(String sid) throws Exception {
        return ((GetLinkInfoResult) CloudClient.getApiClient().execute(new ComponentRequest(sid), null).get()).getMessage();
    }
}
