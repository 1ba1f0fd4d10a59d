package cn.norvavio.cloud;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.norvavio.cloud.activity.CloudFileActivity;
import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The chat's cloud picker: a file picked in "My documents" comes back to the chat with RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class CloudPickerTest {

    @Test
    public void pickedFileIsReturned() throws Exception {
        signIn();
        GroupInfo group = myDocuments();
        FileInfo file = upload(group, 0, "offer.txt", "the offer");
        // as the chat's send-cloud-file entry starts it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CloudFileActivity.class)
                .putExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", true);
        CloudFileActivity picker = Robolectric.buildActivity(CloudFileActivity.class, start).setup().get();
        ListView groups = (ListView) picker.findViewById(R.id.doc_fragment_list);
        View myDocs = header(AppMarketTestApp.find(row(groups, picker.getString(R.string.cloud_my_doc)), picker.getString(R.string.cloud_my_doc)));
        // the row opens the group once the server has named it
        AppMarketTestApp.waitFor(() -> ((GroupInfo) myDocs.getTag()).getId() == group.getId());
        tap(myDocs);

        ShadowActivity.IntentForResult browse = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1001, browse.requestCode);
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, browse.intent).setup().get();
        tapRow((ListView) browser.findViewById(R.id.doc_fragment_list), "offer.txt");
        tap(dialog().findViewById(cn.norvavio.work.base.R.id.dialog_button_positive));
        shadowOf(picker).receiveResult(browse.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        FileInfo picked = (FileInfo) shadowOf(picker).getResultIntent().getSerializableExtra("SelectFileParcel");
        assertEquals(file.getFileid(), picked.getFileid());
    }

    /** The shortcut row holding the view (the rows sit in one header of the list). */
    static View header(View view) {
        while (!(view.getTag() instanceof GroupInfo)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
