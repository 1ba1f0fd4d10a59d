package cn.norvavio.work.echat;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.norvavio.work.base.publicservice.beans.PublicService;
import cn.norvavio.work.base.publicservice.beans.PublicServiceManager;
import cn.norvavio.work.impub.ImTestApp;
import cn.norvavio.work.impub.utils.AccountIdUtils;

import io.rong.imkit.model.UIConversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Two followed public services (the company's and Engineering's) send through the relay: one
 * gathered row on the Messages tab counts their messages and opens the list of the services alone,
 * where Engineering's stands under its name and opens its chat; bob's answer there reaches the service.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicServicesTest {

    private static final String SERVICE = "264_0000000000000000000000000002";
    private static final String COMPANY = "264_0000000000000000000000000001";

    @Test
    public void serviceTalksThroughTheGatheredList() throws Exception {
        String aliceIm = EchatTestSupport.imToken("alice", "alice123");
        String bob = EchatTestSupport.connect("bob", "bob123");
        // as Me > Public services > Follow does; the second Follow waits for the first to end (one
        // made while another runs is passed over)
        final int[] ended = new int[1];
        PublicServiceManager.getInstance().addListener(new PublicServiceManager.Listener() {
            public void onPublicServicesChanged(List<PublicService> publicService) {
            }

            public void onSubscriptionChanged(boolean success) {
                ended[0]++;
            }
        });
        for (String id : new String[]{COMPANY, SERVICE}) {
            int before = ended[0];
            PublicServiceManager.getInstance().subscribe(id, null);
            ImTestApp.waitFor(() -> followed(id) && ended[0] > before);
        }
        cn.norvavio.work.MainActivity home = Robolectric.buildActivity(cn.norvavio.work.MainActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.rc_list);
        EchatTestSupport.sendText(aliceIm, bob, "lunch?");
        EchatTestSupport.post("/im/relay/send", new JSONObject().put("publicServiceId", COMPANY).put("objectName", "RC:TxtMsg")
                .put("content", new JSONObject().put("content", "Office closed on Monday").toString()));
        EchatTestSupport.post("/im/relay/send", new JSONObject().put("publicServiceId", SERVICE).put("objectName", "RC:TxtMsg")
                .put("content", new JSONObject().put("content", "Release on Friday").toString()));
        // one row gathers the services (each had a row of its own, with its own count)
        ImTestApp.waitFor(() -> row(list, SERVICE) >= 0 && row(list, "1001") >= 0
                && ((UIConversation) list.getAdapter().getItem(row(list, SERVICE))).getUnReadMessageCount() == 2);
        int serviceRows = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            serviceRows += AccountIdUtils.isValidAccount(((UIConversation) list.getAdapter().getItem(i)).getConversationTargetId()) ? 1 : 0;
        }
        assertEquals(1, serviceRows);

        list.performItemClick(null, row(list, SERVICE), 0);
        Intent gathered = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SubConversationActivity services = Robolectric.buildActivity(SubConversationActivity.class, gathered).setup().get();
        ListView serviceList = (ListView) services.findViewById(R.id.rc_list);
        ImTestApp.waitFor(() -> row(serviceList, SERVICE) >= 0);
        for (int i = 0; i < serviceList.getAdapter().getCount(); i++) {
            assertTrue(AccountIdUtils.isValidAccount(((UIConversation) serviceList.getAdapter().getItem(i)).getConversationTargetId()));
        }
        assertEquals("Engineering News", ((UIConversation) serviceList.getAdapter().getItem(row(serviceList, SERVICE))).getUIConversationTitle());

        serviceList.performItemClick(null, row(serviceList, SERVICE), 0);
        Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SERVICE, open.getData().getQueryParameter("targetId"));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText("Noted, thanks");
        chat.findViewById(R.id.rc_send).performClick();
        ImTestApp.waitFor(() -> lastToService().equals("Noted, thanks"));
    }

    /** Whether the services' list, fetched again, has the service followed. */
    private static boolean followed(String id) {
        PublicServiceManager.getInstance().fetchList(null);
        List<PublicService> services = PublicServiceManager.getInstance().getPublicServices();
        for (PublicService service : services == null ? new ArrayList<PublicService>() : services) {
            if (id.equals(service.getPublicServiceId()) && service.isFollowed()) {
                return true;
            }
        }
        return false;
    }

    /** What users sent the service last, as its platform reads it. */
    private static String lastToService() {
        try {
            JSONArray got = EchatTestSupport.post("/im/relay/pull", new JSONObject().put("publicServiceId", SERVICE).put("after", 0)).getJSONArray("messages");
            return got.length() == 0 ? "" : got.getJSONObject(got.length() - 1).getString("content");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int row(ListView list, String target) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (target.equals(((UIConversation) list.getAdapter().getItem(i)).getConversationTargetId())) {
                return i;
            }
        }
        return -1;
    }
}
