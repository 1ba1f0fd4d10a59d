package cn.norvavio.moffice.other.open;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.norvavio.moffice.main.StartRouterActivity;
import cn.norvavio.moffice.main.local.home.HomeActivity;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.docsinfo.DocsInfoActions;
import cn.norvavio.moffice.other.docsinfo.DocsInfoUtil;
import cn.norvavio.moffice.other.openfile.OpenFileCheck;
import cn.norvavio.moffice.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A desktop shortcut to a document: the document sheet's "send to desktop" asks the launcher
 * for it; tapping it goes through the shortcut entry, the launch check and the start router to the office home,
 * whose dispatcher opens the document, or says that it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Test
    public void shortcutIsCreatedAndOpensItsDocument() throws Exception {
        Field instance = OfficeApplication.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        OfficeApplication office = OfficeApplication.getInstance(app);
        File doc = new File(office.getStorage().getDocumentsDir(), "report.docx");
        new FileOutputStream(doc).close();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        ShortcutHelper.sendToDesktop(home, DocsInfoActions.createDocsItem(DocsInfoUtil.FROM_SCFOLDER, doc.getPath()));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("report", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity entry = Robolectric.buildActivity(ShortcutEntryActivity.class, shortcut).setup().get();
        Intent enterHome = shadowOf(entry).getNextStartedActivity();
        assertEquals(OpenFileCheck.class.getName(), enterHome.getComponent().getClassName());
        assertTrue(ShortcutHelper.isEnterHomeIntent(enterHome));
        assertTrue(ShortcutHelper.isHandleShortcut(enterHome));
        assertTrue(entry.isFinishing());

        Activity check = Robolectric.buildActivity(OpenFileCheck.class, enterHome).setup().get();
        Intent toRouter = null;
        for (int i = 0; i < 100 && toRouter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            toRouter = shadowOf(check).getNextStartedActivity();
        }
        assertEquals(StartRouterActivity.class.getName(), toRouter.getComponent().getClassName());
        Activity router = Robolectric.buildActivity(StartRouterActivity.class, toRouter).setup().get();
        Intent toHome = shadowOf(router).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        Activity officeHome = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        Intent editor = null;
        for (int i = 0; i < 100 && editor == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            editor = shadowOf(officeHome).getNextStartedActivity();
        }
        assertEquals("cn.norvavio.moffice.writer.multiactivity.Writer1", editor.getComponent().getClassName());
        assertEquals(doc.getPath(), editor.getStringExtra("FILEPATH"));

        assertTrue(doc.delete());
        new ShortcutDispatcher(officeHome).dispatch(enterHome);
        assertNotNull(ShadowDialog.getLatestDialog());
        TextView message = (TextView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_content_layout)).getChildAt(0);
        assertEquals(app.getString(R.string.documentmanager_fileNotExist), message.getText().toString());
    }
}
