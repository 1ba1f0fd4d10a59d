package cn.norvavio.moffice.main;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.moffice.main.framework.BaseActivity;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.main.local.filebrowser.operator.scan.ScanCache;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.customfilelistview.FileItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the office-main tests share: the office application over the test application, the
 * storage permission, the "My documents" folder with files in it, and letting the scanner
 * threads and the main looper run.
 */
public final class MainTestSupport {
    private MainTestSupport() {
    }

    /**
     * Grants storage. The office application, the object store and the scan cache live as long as
     * the process: those of an earlier test would keep its application, storage folders and found
     * files, so they are dropped, to be built on this test's.
     */
    public static void freshOffice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (Class<?> c : new Class<?>[]{OfficeApplication.class, PersistentsMgr.class}) {
            Field instance = c.getDeclaredField(c == OfficeApplication.class ? "sInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ScanCache.getInstance().reset();
    }

    /** A fresh office application and its "My documents" folder with the named files in it. */
    public static File officeWithDocuments(String... names) throws Exception {
        freshOffice();
        OfficeApplication.getInstance(RuntimeEnvironment.getApplication());
        File docs = new File(OfficeApplication.getInstanceFromBase().getStorage().getMyDocumentsPath());
        docs.mkdirs();
        long time = System.currentTimeMillis() - 100000L;
        for (String name : names) {
            File file = new File(docs, name);
            new FileOutputStream(file).close();
            // Each file a minute newer than the one before, so time order is the given order.
            file.setLastModified(time);
            time += 60000L;
        }
        return docs;
    }

    /** Lets background scans finish and runs what they post to the main looper. */
    public static void settle() throws InterruptedException {
        for (int k = 0; k < 8; k++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(150);
        }
    }

    public static Object page(Activity activity) throws Exception {
        Field f = BaseActivity.class.getDeclaredField("page");
        f.setAccessible(true);
        return f.get(activity);
    }

    public static List<String> names(KCustomFileListView view) {
        List<String> names = new ArrayList<String>();
        for (FileItem item : view.getAllFileItems()) {
            names.add(item.getName());
        }
        return names;
    }

    /** The first shown view whose text is the given text, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view of the given class, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view at or above the one showing the text. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Clicks the row of the list that holds the named file; a row that the list disables takes no tap. */
    public static void clickRow(KCustomFileListView view, String name) {
        android.widget.ListView list = view.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileItem && name.equals(((FileItem) item).getName())) {
                if (!list.getAdapter().isEnabled(i)) {
                    throw new AssertionError("row " + name + " takes no tap");
                }
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Long-presses the row of the list that holds the named file. */
    public static void longPressRow(KCustomFileListView view, String name) {
        android.widget.ListView list = view.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileItem && name.equals(((FileItem) item).getName())) {
                list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Presses and releases the back key on the activity, then settles. */
    public static void pressBack(Activity activity) throws InterruptedException {
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        settle();
    }

    public static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v.getVisibility() == View.VISIBLE) {
            System.out.println(ind + v.getClass().getSimpleName() + " " + id + t);
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), ind + "  ");
            }
        }
    }
}
