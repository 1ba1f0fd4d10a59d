package cn.norvavio.cloud;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.norvavio.cloud.activity.CloudTalkActivity;
import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.disk.comment.GetCommentsRequest;
import cn.norvavio.work.yunsdk.model.disk.comment.GetCommentsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A file's discussion, opened from its menu: its history shows, and a comment posted shows and is kept. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {

    @Test
    public void commentIsPostedUnderTheFileHistory() throws Exception {
        signIn();
        GroupInfo group = myDocuments();
        FileInfo file = upload(group, 0, "review.txt", "please review");
        FileBrowserActivity browser = browse(group, 0);
        tap(row((ListView) browser.findViewById(R.id.doc_fragment_list), "review.txt").findViewById(R.id.file_item_right_container));
        menuOption(browser, "FolderBrowseFragment", R.id.cloud_dialog_talk);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CloudTalkActivity.class.getName(), started.getComponent().getClassName());

        CloudTalkActivity talk = Robolectric.buildActivity(CloudTalkActivity.class, started).setup().get();
        ListView messages = (ListView) talk.findViewById(R.id.cloud_file_msg);
        row(messages, talk.getString(R.string.cloud_file_op_create, "Alice Wang", "review.txt"));
        ((EditText) talk.findViewById(R.id.input_view_edit_view)).setText("Looks good to me");
        tap(talk.findViewById(R.id.input_view_edit_send_btn));

        row(messages, "Looks good to me");
        AppMarketTestApp.waitFor(() -> ((EditText) talk.findViewById(R.id.input_view_edit_view)).length() == 0);
        GetCommentsResult kept = (GetCommentsResult) CloudClient.getApiClient()
                .execute(new GetCommentsRequest(group.getId(), file.getFileid(), 0, 10), null).get();
        assertTrue(kept.getData().contains("Looks good to me"));
    }
}
