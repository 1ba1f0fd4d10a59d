package cn.norvavio.moffice.main.local.scfolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;

import cn.norvavio.moffice.main.MainTestSupport;
import cn.norvavio.moffice.main.local.scfolder.a.PersistentKeys;
import cn.norvavio.moffice.main.local.scfolder.view.SCFolderActivity;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shortcut folders: the apps' download folders that exist, one opened, added as a shortcut,
 * and a file of it deleted; a document opened from them, whose transition closes as the editor
 * comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutFoldersTest {
    @Test
    public void folderShortcutAndDelete() throws Exception {
        MainTestSupport.officeWithDocuments();
        // The app's folders, fixed when SCFolderPaths loads (on the storage of the test that loaded it).
        File wechat = new File(SCFolderPaths.wechatDir);
        wechat.mkdirs();
        new FileOutputStream(new File(wechat, "memo.docx")).close();
        new FileOutputStream(new File(wechat, "notes.txt")).close();
        new File(SCFolderPaths.downloadDir).mkdirs();

        Activity activity = Robolectric.buildActivity(SCFolderActivity.class).setup().get();
        MainTestSupport.settle();
        KCustomFileListView list = MainTestSupport.find(activity.getWindow().getDecorView(), KCustomFileListView.class);
        assertEquals(Arrays.asList("Downloads", "WeChat"), MainTestSupport.names(list));

        MainTestSupport.clickRow(list, "WeChat");
        MainTestSupport.settle();
        assertEquals(Arrays.asList("memo.docx", "notes.txt"), MainTestSupport.names(list));

        // More -> add a shortcut to the folder.
        activity.findViewById(R.id.home_scf_more_btn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.scf_more_menu_text).performClick();
        assertTrue(PersistentKeys.isPersistent(PersistentKeys.getKey(SCFolderKeys.KEY_WECHAT)));

        // More -> delete, check memo.docx, delete and confirm.
        activity.findViewById(R.id.home_scf_more_btn).performClick();
        menu.getContentView().findViewById(R.id.scf_more_delete_text).performClick();
        MainTestSupport.settle();
        MainTestSupport.clickRow(list, "memo.docx");
        MainTestSupport.settle();
        activity.findViewById(R.id.scf_delete_several).performClick();
        MainTestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
        MainTestSupport.settle();
        assertFalse(new File(wechat, "memo.docx").exists());
        assertEquals(Arrays.asList("notes.txt"), MainTestSupport.names(list));
    }

    @Test
    public void openedDocumentsTransitionClosesWhenTheScreenPauses() throws Exception {
        MainTestSupport.officeWithDocuments();
        File wechat = new File(SCFolderPaths.wechatDir);
        wechat.mkdirs();
        new FileOutputStream(new File(wechat, "plan.docx")).close();
        ActivityController<SCFolderActivity> screen = Robolectric.buildActivity(SCFolderActivity.class).setup();
        MainTestSupport.settle();
        KCustomFileListView list = MainTestSupport.find(screen.get().getWindow().getDecorView(), KCustomFileListView.class);
        MainTestSupport.clickRow(list, "WeChat");
        MainTestSupport.settle();
        MainTestSupport.clickRow(list, "plan.docx");
        MainTestSupport.settle();

        Intent editor = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("cn.norvavio.moffice.writer.multiactivity.Writer1", editor.getComponent().getClassName());
        Dialog transition = ShadowDialog.getLatestDialog();
        assertTrue(transition.isShowing());
        // The editor comes up over the screen; back from it, the screen shows without the transition.
        screen.pause().stop();
        assertFalse(transition.isShowing());
    }
}
