package cn.norvavio.moffice.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import cn.norvavio.moffice.main.common.progress.ProgressManager;
import cn.norvavio.moffice.main.common.progress.TransitionDialogs;
import cn.norvavio.moffice.main.local.home.share.WechatShareLauncher;
import cn.norvavio.moffice.main.local.home.share.WechatSharePanel;
import cn.norvavio.moffice.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The office dialogs: the WeChat share panel (its intent is the result), the transition shown
 * while an editor starts, and the progress dialog. The document sheet is in AllDocumentsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Test
    public void wechatPanelSendsToWechat() throws Exception {
        MainTestSupport.officeWithDocuments();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new WechatSharePanel(activity, new WechatShareLauncher(activity)).show();
        ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.applauncher_list);
        // Friend, then moments.
        targets.getAdapter().getView(1, null, targets).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(WechatShareLauncher.WECHAT_PACKAGE, share.getComponent().getPackageName());
        assertEquals(WechatShareLauncher.MOMENTS_SCREEN, share.getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wechatShareOfFileCarriesIt() throws Exception {
        File image = new File(MainTestSupport.officeWithDocuments("theme.png"), "theme.png");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new WechatShareLauncher(activity).shareFileToWechatFriend(image.getPath());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(WechatShareLauncher.FRIEND_SCREEN, share.getComponent().getClassName());
        assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void transitionAndProgress() throws Exception {
        MainTestSupport.officeWithDocuments();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent editor = new Intent().setClassName(activity, "cn.norvavio.moffice.writer.Writer").putExtra("FILEPATH", "/a.docx");
        TransitionDialogs.startTransition(activity, editor);
        Dialog transition = ShadowDialog.getLatestDialog();
        assertTrue(transition.isShowing());
        TransitionDialogs.dismissCurrent();
        assertFalse(transition.isShowing());

        ProgressManager.showProgress(activity);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress != transition && progress.isShowing());
        ProgressManager.hideProgress(activity);
        assertFalse(progress.isShowing());
    }
}
