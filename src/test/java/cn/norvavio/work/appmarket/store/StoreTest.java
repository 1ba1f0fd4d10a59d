package cn.norvavio.work.appmarket.store;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.view.View;

import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.base.webview.WebAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The store lists the company's apps: adding the web app records it and opens it; adding the
     * installable app downloads its package (asking first off Wi-Fi) and hands it to the installer.
     */
    @Test
    public void addsWebAppAndDownloadsApk() throws Exception {
        AppMarketTestApp.signIn("alice", "alice123");
        ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class).setup();
        View root = store.get().getWindow().getDecorView();
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(root, "Demo Notes") != null
                && AppMarketTestApp.find(root, "Expenses") != null);

        View web = AppMarketTestApp.row(AppMarketTestApp.find(root, "Expenses"));
        web.findViewById(R.id.store_item_add).performClick();
        AppMarketTestApp.waitFor(() -> web.findViewById(R.id.store_item_open).isShown());
        web.findViewById(R.id.store_item_open).performClick();
        AppMarketTestApp.started(WebAppActivity.class);

        AppMarketTestApp.row(AppMarketTestApp.find(root, "Demo Notes")).findViewById(R.id.store_item_add).performClick();
        Dialog mobileNet = ShadowDialog.getLatestDialog();
        mobileNet.findViewById(R.id.dialog_button_positive).performClick();
        Intent install = AppMarketTestApp.started(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        try (Cursor apk = store.get().getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(apk.moveToFirst() && apk.getLong(apk.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }
}
