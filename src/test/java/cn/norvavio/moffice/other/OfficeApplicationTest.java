package cn.norvavio.moffice.other;

import android.app.Application;

import cn.norvavio.moffice.other.bean.LabelRecord.ActivityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The office context as the chat's picker creates it (ActivityLauncher.init hands it the
 * application): storage layout, file types, device id, channel and version.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeApplicationTest {

    @Test
    public void officeContextIsBuiltOnTheApplication() throws Exception {
        Field instance = OfficeApplication.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        OfficeApplication office = OfficeApplication.getInstance(app);
        assertSame(office, OfficeApplication.getInstance(app));

        PathSettings storage = office.getStorage();
        assertEquals(app.getFilesDir().getAbsolutePath() + File.separator, storage.getRootDir());
        assertTrue(new File(storage.getTempDir()).isDirectory());
        assertTrue(new File(storage.getDocumentsDir()).isDirectory());

        assertEquals(ActivityType.ET, office.getActivityTypeForPath("budget.xlsx"));
        assertEquals(ActivityType.PPT, office.getActivityTypeForPath("talk.pptx"));
        assertEquals(ActivityType.PDF, office.getActivityTypeForPath("paper.pdf"));

        String deviceId = office.getDeviceIdentifier();
        assertTrue(deviceId.matches("[0-9a-f]{32}|(aaa|bbb)[0-9]{29}"));
        assertEquals(deviceId, office.getDeviceIdentifier());

        assertEquals("pub_release", office.getChannel());
        assertEquals("1.0.1-pub_release", office.getFullVersion());
    }
}
