package cn.norvavio.work.echat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import cn.norvavio.cloud.activity.CloudFileActivity;
import cn.norvavio.work.echat.message.cloudfile.CloudFileCreateMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileInfo;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.widgets.provider.cloudfile.CloudFileCreateProvider;
import cn.norvavio.work.impub.ImTestApp;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sending files in a chat: a file picked from the device is uploaded to the cloud and sent as a
 * new cloud file; a file picked from the cloud is sent as a link to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendFileTest {

    @Test
    public void localFileIsUploadedAndCloudFileIsLinked() throws Exception {
        EchatTestSupport.connect("alice", "alice123");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.norvavio.work/conversation/private?targetId=1002&title=bob"));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ViewGroup plugins = (ViewGroup) chat.findViewById(R.id.rc_ext);
        ListView list = (ListView) chat.findViewById(R.id.rc_list);
        ShadowActivity shadow = Shadows.shadowOf(chat);
        int before = list.getAdapter().getCount();

        File doc = new File(chat.getCacheDir(), "plan.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("the plan".getBytes("UTF-8"));
        }
        click(plugins, chat.getString(R.string.echat_send_localfile));
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SelectFileActivity", doc.getPath()));
        ImTestApp.waitFor(() -> list.getAdapter().getCount() == before + 1 && item(list, before).getSentStatus() == Message.SentStatus.SENT);
        CloudFileInfo uploaded = ((CloudFileMessage) item(list, before).getContent()).getFile();
        assertTrue(item(list, before).getContent() instanceof CloudFileCreateMessage);
        assertEquals("plan.txt", uploaded.getFname());

        FileInfo file = new FileInfo();
        file.setFname(uploaded.getFname());
        file.setFileid(Long.parseLong(uploaded.getFileid()));
        file.setGroupid(Long.parseLong(uploaded.getGroupid()));
        file.setFsize(uploaded.getFsize());
        click(plugins, chat.getString(R.string.echat_send_cloudfile));
        picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CloudFileActivity.class.getName(), picker.getComponent().getClassName());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SelectFileParcel", file));
        ImTestApp.waitFor(() -> list.getAdapter().getCount() == before + 2 && item(list, before + 1).getSentStatus() == Message.SentStatus.SENT);
        CloudFileMessage linked = (CloudFileMessage) item(list, before + 1).getContent();
        assertFalse(linked instanceof CloudFileCreateMessage);
        assertEquals(uploaded.getFileid(), linked.getFile().getFileid());
    }

    @Test
    public void uploadingFileOffersCancel() throws Exception {
        EchatTestSupport.connect("alice", "alice123");
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://cn.norvavio.work/conversation/private?targetId=1002&title=bob"))).setup().get();
        CloudFileCreateMessage file = new CloudFileCreateMessage();
        file.getFile().setFname("plan.txt");
        Message sending = Message.obtain("1002", Conversation.ConversationType.PRIVATE, file);
        sending.setMessageDirection(Message.MessageDirection.SEND);
        sending.setSentStatus(Message.SentStatus.SENDING);
        CloudFileCreateProvider provider = new CloudFileCreateProvider();
        View row = provider.newView(chat, (ViewGroup) chat.findViewById(R.id.rc_list));
        provider.bindView(row, 0, file, UIMessage.obtain(sending));
        assertEquals(View.VISIBLE, row.findViewById(R.id.file_upload_cancel).getVisibility());
    }

    private static void click(ViewGroup plugins, String title) {
        for (int i = 0; i < plugins.getChildCount(); i++) {
            if (title.contentEquals(((android.widget.TextView) plugins.getChildAt(i)).getText())) {
                plugins.getChildAt(i).performClick();
            }
        }
    }

    private static UIMessage item(ListView list, int i) {
        return (UIMessage) list.getAdapter().getItem(i);
    }
}
