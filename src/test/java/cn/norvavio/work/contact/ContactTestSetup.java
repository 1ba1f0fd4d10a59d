package cn.norvavio.work.contact;

import android.database.Cursor;
import android.net.Uri;

import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.contact.loaders.request.ContactLoaderFactory;
import cn.norvavio.work.contact.providers.ProviderUris;

import java.util.ArrayList;
import java.util.List;

/** What the app's start does for the contact module (ContactModule.init), a user signed in, and the module's sync run once. */
public class ContactTestSetup {

    public static Session signInAndSync(String account, String password) throws Exception {
        Session session = AppMarketTestApp.signIn(account, password);
        ContactModule.init(BaseApplication.getInstance());
        // the system creates the app's providers on the main thread as the app starts
        column(ProviderUris.departmentsPath, "title", null);
        final boolean[] done = new boolean[1];
        ContactLoaderFactory.getSharedLoader().addDataCallback(new IResponseCtrl.ResultCallback<ResultBase2>() {
            @Override
            public void onResult(ResultBase2 result) {
                done[0] = true;
            }
        });
        ContactLoaderFactory.getSharedLoader().startLoading();
        AppMarketTestApp.waitFor(() -> done[0]);
        return session;
    }

    /** One column of the provider's rows, in order. */
    public static List<String> column(String path, String column, String selection) {
        List<String> out = new ArrayList<>();
        try (Cursor c = BaseApplication.getInstance().getContentResolver().query(Uri.parse(path), new String[] {column}, selection, null, null)) {
            while (c != null && c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }
}
