package cn.norvavio.work.echat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.io.FileOutputStream;

import cn.norvavio.work.impub.ImTestApp;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat window with another user: a blank text is not sent, a typed one is, the other user's
 * text arrives in the list and marks them online, a picture goes out through the cloud upload, and
 * a sent text can be recalled.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest {

    @Test
    public void textsPictureAndRecall() throws Exception {
        String bobToken = EchatTestSupport.imToken("bob", "bob123");
        String alice = EchatTestSupport.connect("alice", "alice123");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.norvavio.work/conversation/private?targetId=1002&title=bob"));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.rc_list);
        EditText edit = (EditText) chat.findViewById(R.id.rc_edit_text);

        int before = list.getAdapter().getCount();
        edit.setText(" ");
        chat.findViewById(R.id.rc_send).performClick();
        edit.setText("hello bob");
        chat.findViewById(R.id.rc_send).performClick();
        ImTestApp.waitFor(() -> list.getAdapter().getCount() == before + 1);
        EchatTestSupport.sendText(bobToken, alice, "hi alice");
        ImTestApp.waitFor(() -> list.getAdapter().getCount() == before + 2);
        // the window's handler of a received message marks its sender online
        TextView mark = (TextView) chat.findViewById(R.id.sub_title);
        ImTestApp.waitFor(() -> "[Online]".equals(mark.getText().toString()));
        assertEquals("hello bob", text(list, before));
        assertEquals("hi alice", text(list, before + 1));

        File picture = new File(chat.getCacheDir(), "view.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ViewGroup plugins = (ViewGroup) chat.findViewById(R.id.rc_ext);
        plugins.getChildAt(0).performClick();
        ShadowActivity shadow = Shadows.shadowOf(chat);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImTestApp.waitFor(() -> list.getAdapter().getCount() == before + 3
                && item(list, before + 2).getSentStatus() == Message.SentStatus.SENT);
        Uri remote = ((ImageMessage) item(list, before + 2).getContent()).getRemoteUri();
        assertTrue(String.valueOf(remote), remote.getScheme().startsWith("http"));

        View row = list.getAdapter().getView(before, null, list);
        ((ViewGroup) row.findViewById(R.id.rc_content)).getChildAt(0).performLongClick();
        ImTestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = Shadows.shadowOf(menu).getItems();
        Shadows.shadowOf(menu).clickOnItem(Arrays.asList(items).indexOf(chat.getString(R.string.rc_dialog_item_message_recall)));
        ImTestApp.waitFor(() -> item(list, before).getContent() instanceof RecallNotificationMessage);
    }

    private static UIMessage item(ListView list, int i) {
        return (UIMessage) list.getAdapter().getItem(i);
    }

    private static String text(ListView list, int i) {
        return ((TextMessage) item(list, i).getContent()).getContent();
    }
}
