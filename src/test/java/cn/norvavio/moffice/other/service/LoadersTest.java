package cn.norvavio.moffice.other.service;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import cn.norvavio.moffice.other.DexLoader;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.persist.SettingsHolder;
import cn.norvavio.moffice.other.quickcharge.QuickChargeManager;
import cn.norvavio.moffice.other.util.DexLoadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The office home's service registry and the loaders of code that ships outside this tree (the
 * editors' dex files, the plugin framework, the charging screensaver): they run, find nothing to
 * load, and say so the way their code does.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    @Test
    public void servicesBindAndLoadersReportAbsence() throws Exception {
        Field instance = OfficeApplication.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        OfficeApplication office = OfficeApplication.getInstance(app);

        final List<String> heard = new ArrayList<String>();
        class HeaderService implements IService, EventDispatcher {
            public boolean dispatch(String name, Object... args) {
                heard.add(name + " " + args[0]);
                return true;
            }
        }
        ServiceClient client = StatsServiceClient.getInstance();
        ServiceRegistration registration = client.bindService("cn.norvavio.moffice.HOME_HEADER", new HeaderService());
        client.addListener("cn.norvavio.moffice.HOME_HEADER", new ServiceListener() {
            public void onUnregistered(String service) {
                heard.add("gone " + service);
            }

            public void onRegistered(String service, ServiceBinding binding) {
                heard.add("bound " + service);
            }
        });
        client.postEvent("refresh", 3);
        registration.unregister("cn.norvavio.moffice.HOME_HEADER");
        assertEquals("[bound cn.norvavio.moffice.HOME_HEADER, refresh 3, gone cn.norvavio.moffice.HOME_HEADER]", heard.toString());

        assertFalse(PluginLoader.isFrameworkReady());
        QuickChargeManager.setScreensaverEnabled(app, true);

        final List<String> loading = new ArrayList<String>();
        DexLoader.loadDexFor("cn.norvavio.moffice.pdf.multiactivity.PDFReader1", app, new DexLoadCallback() {
            public void onStart(String moduleClassName) {
                loading.add("start");
            }

            public void onComplete() {
                loading.add("done");
            }

            public View getView() {
                return null;
            }
        });
        for (int i = 0; i < 100 && loading.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("start", loading.get(0));
        assertEquals("done", loading.get(1));
        assertTrue(SettingsHolder.getSettings().matches("mPdfDexRun", office.getFullVersion()));
    }
}
