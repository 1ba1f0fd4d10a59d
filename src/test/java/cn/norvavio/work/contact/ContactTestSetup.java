package cn.norvavio.work.contact;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import cn.norvavio.work.addressbook.AddressBookTestSetup;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.contact.database.ContactsDBHelper;
import cn.norvavio.work.contact.database.SearchDBHelper;
import cn.norvavio.work.contact.loaders.request.ContactLoaderFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A user signed in as the app signs in (its start has set up the contact module: ContactModule.init), and the module's sync run once. */
public class ContactTestSetup {

    public static Session signInAndSync(String account, String password) throws Exception {
        // one JVM runs many tests: the database helpers that an earlier test's application made
        // (kept per user, on that application's files) are dropped, as a new process starts without
        for (Class<?> helper : new Class<?>[] {ContactsDBHelper.class, SearchDBHelper.class}) {
            Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Session session = AddressBookTestSetup.signIn(account, password);
        sync();
        return session;
    }

    /** The module's sync, run once to its end. */
    public static void sync() {
        final boolean[] done = new boolean[1];
        ContactLoaderFactory.getSharedLoader().addDataCallback(new IResponseCtrl.ResultCallback<ResultBase2>() {
            @Override
            public void onResult(ResultBase2 result) {
                done[0] = true;
            }
        });
        ContactLoaderFactory.getSharedLoader().startLoading();
        AppMarketTestApp.waitFor(() -> done[0]);
    }

    /** The shown text view with this text once the screen (laid out as a phone would) shows it. */
    public static View shown(final Activity activity, final String text) {
        final View[] found = new View[1];
        AppMarketTestApp.waitFor(() -> {
            View decor = activity.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            found[0] = AppMarketTestApp.find(decor, text);
            return found[0] != null;
        });
        return found[0];
    }

    /** A tap, at a person's pace (taps within 300 ms of the last are ignored), on the list row (or the tappable view) holding the view. */
    public static void tapRow(View view) throws InterruptedException {
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AbsListView) && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        Thread.sleep(350);
        view.performClick();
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
