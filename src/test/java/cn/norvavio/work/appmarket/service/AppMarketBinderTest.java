package cn.norvavio.work.appmarket.service;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Parcel;

import cn.norvavio.stub.backend.AppMarketModule;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.appmarket.common.appbean.AppBeanApi;
import cn.norvavio.work.appmarket.common.db.AppDao;
import cn.norvavio.work.appmarket.common.db.ServiceRegistry;
import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.baseshare.service.appmarket.AppQueryResult;
import cn.norvavio.work.baseshare.service.appmarket.AppStatus;
import cn.norvavio.work.baseshare.service.appmarket.AppType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppMarketBinderTest {

    /**
     * Other apps ask the binder for a company app: a web app comes from the server; an added apk
     * counts as usable only when the installed package is signed as its app key says.
     */
    @Test
    public void answersFromServerAndChecksTheSignature() throws Exception {
        Session session = AppMarketTestApp.signIn("bob", "bob123");
        AppMarketBinder binder = new AppMarketBinder();

        AppQueryResult web = binder.queryAppById("DemoExpensesH5", AppType.web.ordinal());
        assertEquals(AppStatus.app_not_added_yet, web.status);
        assertTrue(extras(web).getString("ENTRANCE_KEY_WEB_URL").endsWith("/portal/h5/DemoExpensesH5"));

        List<AppInfo> apps = new AppBeanApi().fetchAppBeansByAppId(session.token, "DemoNotesApk01", null);
        ((AppDao) ServiceRegistry.getInstance().getService("app_dao")).save(apps.get(0));
        install("cn.norvavio.demo.notes", "another-signer".getBytes());
        assertEquals(AppStatus.app_not_added_yet, binder.queryAppById("DemoNotesApk01", AppType.apk.ordinal()).status);

        install("cn.norvavio.demo.notes", AppMarketModule.SIGNER);
        AppQueryResult apk = binder.queryAppById("DemoNotesApk01", AppType.apk.ordinal());
        assertEquals(AppStatus.app_usable, apk.status);
        assertEquals("cn.norvavio.demo.notes", extras(apk).getString("ENTRANCE_KEY_APK_PKG"));
    }

    /** What the asking app reads from the result, sent as the binder sends it. */
    private static Bundle extras(AppQueryResult result) {
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel.readBundle(AppQueryResult.class.getClassLoader());
    }

    private static void install(String packageName, byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        info.signatures = new Signature[]{new Signature(certificate)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
