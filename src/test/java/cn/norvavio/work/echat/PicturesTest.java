package cn.norvavio.work.echat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import cn.norvavio.work.baseshare.xphotoview.XPhotoView;
import cn.norvavio.work.echat.photopreview.PhotoToolbar;
import cn.norvavio.work.echat.widgets.provider.ImageMessageSender;
import cn.norvavio.work.echat.widgets.provider.MessageResendHandler;
import cn.norvavio.work.impub.ImTestApp;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A picture that another user sends: tapped in the chat it opens in the picture viewer, and held
 * down there it is forwarded to a contact picked from the contact book. Paged through, each
 * picture keeps one page.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    @Test
    public void receivedPictureOpensInTheViewerAndIsForwarded() throws Exception {
        String bobToken = EchatTestSupport.imToken("bob", "bob123");
        String alice = EchatTestSupport.connect("alice", "alice123");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.norvavio.work/conversation/private?targetId=1002&title=bob"));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.rc_list);
        int before = list.getAdapter().getCount();
        EchatTestSupport.send(bobToken, alice, "RC:ImgMsg", new JSONObject().put("imageUri", "http://127.0.0.1:1/view.jpg"));
        ImTestApp.waitFor(() -> list.getAdapter().getCount() == before + 1);
        UIMessage picture = (UIMessage) list.getAdapter().getItem(before);
        assertTrue(picture.getContent() instanceof ImageMessage);

        ViewGroup row = (ViewGroup) list.getAdapter().getView(before, null, list);
        ((ViewGroup) row.findViewById(R.id.rc_content)).getChildAt(0).performClick();
        Intent open = Shadows.shadowOf(chat).getNextStartedActivity();
        EChatPicturePagerActivity viewer = Robolectric.buildActivity(EChatPicturePagerActivity.class, open).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(io.rong.imkit.R.id.viewpager);
        assertEquals(picture.getMessageId(), ((Message) open.getParcelableExtra("message")).getMessageId());
        assertTrue(pager.getAdapter().getCount() >= 1);

        XPhotoView photo = (XPhotoView) pager.findViewById(pager.getCurrentItem()).findViewById(R.id.echat_photo);
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment menu = (DialogFragment) viewer.getSupportFragmentManager().getFragments().get(0);
        ((android.app.AlertDialog) menu.getDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity shadow = Shadows.shadowOf(viewer);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        HashMap<String, String> picked = new HashMap<>();
        picked.put("1003", "carol");
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("select_ids", picked)
                .putExtra("select_custom_data", picker.intent.getBundleExtra("select_custom_data")));
        ImTestApp.waitFor(() -> {
            java.util.List<Message> toCarol = RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "1003", 1);
            return !toCarol.isEmpty() && toCarol.get(0).getContent() instanceof ImageMessage
                    && toCarol.get(0).getSentStatus() == Message.SentStatus.SENT;
        });
    }

    /** Three received pictures paged from the last to the first and back: each page is there once. */
    @Test
    public void pagingBackAndForthKeepsOnePageAPicture() throws Exception {
        String bobToken = EchatTestSupport.imToken("bob", "bob123");
        String alice = EchatTestSupport.connect("alice", "alice123");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.norvavio.work/conversation/private?targetId=1002&title=bob"));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.rc_list);
        int before = list.getAdapter().getCount();
        for (int i = 0; i < 3; i++) {
            EchatTestSupport.send(bobToken, alice, "RC:ImgMsg", new JSONObject().put("imageUri", "http://127.0.0.1:1/view" + i + ".jpg"));
            int sent = before + i + 1;
            ImTestApp.waitFor(() -> list.getAdapter().getCount() == sent);
        }
        ViewGroup row = (ViewGroup) list.getAdapter().getView(before + 2, null, list);
        ((ViewGroup) row.findViewById(R.id.rc_content)).getChildAt(0).performClick();
        EChatPicturePagerActivity viewer = Robolectric.buildActivity(EChatPicturePagerActivity.class,
                Shadows.shadowOf(chat).getNextStartedActivity()).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(io.rong.imkit.R.id.viewpager);
        ImTestApp.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(2, false);
        ImTestApp.waitFor(() -> true);
        int pages = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages += pager.getChildAt(i).getId() == 2 ? 1 : 0;
        }
        assertEquals(1, pages);
    }

    /** A failed picture whose file is gone stays in the chat as failed when resend is tapped. */
    @Test
    public void resendingAPictureWhoseFileIsGoneKeepsIt() throws Exception {
        EchatTestSupport.connect("alice", "alice123");
        Uri gone = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "removed.jpg"));
        Message failed = Message.obtain("1002", Conversation.ConversationType.PRIVATE, ImageMessage.obtain(gone, gone));
        ImageMessageSender.sendImageMessage(failed, null);
        ImTestApp.waitFor(() -> failed.getSentStatus() == Message.SentStatus.FAILED);

        new MessageResendHandler().onWarningViewClick(0, failed, new android.view.View(RuntimeEnvironment.getApplication()));
        ImTestApp.waitFor(() -> true);
        Message kept = RongIMClient.getInstance().getMessage(failed.getMessageId());
        assertTrue(kept.getContent() instanceof ImageMessage);
        assertEquals(Message.SentStatus.FAILED, kept.getSentStatus());
    }

    /** The photo toolbar's save copies the picture it was given into RongCloud/Image. */
    @Test
    public void theToolbarSavesItsPicture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.png");
        Files.write(picture.toPath(), new byte[2048]);
        PhotoToolbar toolbar = new PhotoToolbar(RuntimeEnvironment.getApplication());
        toolbar.setUri(Uri.parse("http://127.0.0.1:1/cat.png"), Uri.fromFile(picture));

        Thread.sleep(300); // taps at a person's pace (the toolbar ignores a tap within 300 ms of another)
        toolbar.findViewById(R.id.echat_photo_save_photo).performClick();
        assertEquals(2048, new File(Environment.getExternalStorageDirectory(), "RongCloud/Image/cat.png.jpg").length());
        ImTestApp.waitFor(() -> "Picture saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A picture that is no longer on the device is not reported as saved. */
    @Test
    public void theToolbarReportsAMissingPicture() throws Exception {
        PhotoToolbar toolbar = new PhotoToolbar(RuntimeEnvironment.getApplication());
        toolbar.setUri(Uri.parse("http://127.0.0.1:1/gone.png"),
                Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png")));

        Thread.sleep(300); // taps at a person's pace (the toolbar ignores a tap within 300 ms of another)
        toolbar.findViewById(R.id.echat_photo_save_photo).performClick();
        ImTestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
    }
}
