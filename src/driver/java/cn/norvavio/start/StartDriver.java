package cn.norvavio.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: runs the app under Robolectric as Android would (the manifest's application,
 * then its launcher activity), follows the activities and services that it starts, and carries out
 * a person's steps (from the command line, else from stdin, one a line):
 * <pre>
 *   click &lt;id-name | text&gt;        longclick &lt;id-name | text&gt;
 *   type &lt;id-name&gt; &lt;text&gt;          ime &lt;id-name&gt;        (the keyboard's action key)
 *   back                           menu &lt;id-name | title&gt;
 *   start &lt;class&gt; [key=value ...]  bind &lt;service class&gt;
 *   wait [ms]                      quit
 *   home [ms]                      (leaves the app for a while and comes back)
 *   location &lt;latitude&gt; &lt;longitude&gt;   (the device's position, with the location permission)
 * </pre>
 * After each step it prints the foreground activity, the visible view tree, dialogs and toasts,
 * and writes a PNG of the window to target/screens. Not a test: surefire does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDriver {

    public static void main(String[] args) throws Exception {
        Object backend = null;
        try {
            Class<?> server = Class.forName("cn.norvavio.stub.backend.BackendServer");
            int port = Integer.getInteger("backend.port", 18080);
            backend = server.getConstructor(int.class).newInstance(port);
            server.getMethod("start").invoke(backend);
            System.out.println("backend stand-in at http://127.0.0.1:" + port);
        } catch (ClassNotFoundException e) {
            System.out.println("no backend stand-in");
        }
        System.setProperty("start.steps", String.join("\n", args));
        Result result = new JUnitCore().run(StartDriver.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private Application app;
    private int shot;
    private CharSequence lastToast;

    /** An activity on the back stack and the request code that its caller waits on. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch != null) {
            launch(launch, -1);
            settle(3000);
            report("start");
        } else {
            System.out.println("the manifest names no launcher activity");
        }
        String given = System.getProperty("start.steps", "");
        if (!given.isEmpty()) {
            for (String step : given.split("\n")) {
                if (!step(step)) {
                    return;
                }
            }
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().isEmpty() && !step(line.trim())) {
                return;
            }
        }
    }

    private boolean step(String step) throws Exception {
        System.out.println("\n> " + step);
        String[] words = step.split("\\s+", 2);
        String verb = words[0];
        String rest = words.length > 1 ? words[1].trim() : "";
        try {
            switch (verb) {
                case "quit":
                    return false;
                case "click":
                    click(find(rest), false);
                    break;
                case "longclick":
                    click(find(rest), true);
                    break;
                case "type": {
                    String[] p = rest.split("\\s+", 2);
                    ((TextView) find(p[0])).setText(p.length > 1 ? p[1] : "");
                    break;
                }
                case "ime":
                    ((TextView) find(rest)).onEditorAction(EditorInfo.IME_ACTION_DONE);
                    break;
                case "back":
                    back();
                    break;
                case "menu":
                    menu(rest);
                    break;
                case "start":
                    start(rest);
                    break;
                case "bind":
                    bind(rest);
                    break;
                case "wait":
                    settle(rest.isEmpty() ? 5000 : Long.parseLong(rest));
                    break;
                case "location":
                    location(rest);
                    break;
                case "home":
                    // The user leaves the app for a while (default 5000 ms) and comes back to it.
                    home(rest.isEmpty() ? 5000 : Long.parseLong(rest));
                    break;
                case "grant":
                    // The user allows a runtime permission the app asks for (the storage permission).
                    shadowOf(app).grantPermissions(rest.split("\\s+"));
                    break;
                default:
                    System.out.println("unknown step: " + verb);
                    return true;
            }
        } catch (RuntimeException e) {
            System.out.println("step failed: " + e);
            e.printStackTrace(System.out);
        }
        settle(1500);
        report(verb);
        return true;
    }

    // ---- activities and services, as Android would run them

    private void launch(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        Class<? extends Activity> cls = component == null ? null : activityClass(component.getClassName());
        if (cls == null) {
            System.out.println("intent for another app: " + intent + extras(intent));
            return;
        }
        Entry below = stack.peek();
        if (below != null) {
            below.controller.pause();
        }
        Intent started = new Intent(intent).setComponent(new ComponentName(app, cls));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, started);
        stack.push(new Entry(controller, requestCode));
        controller.setup();
        if (below != null) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            Class<?> cls = Class.forName(name);
            return Activity.class.isAssignableFrom(cls) ? (Class<? extends Activity>) cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Runs the main looper in step with the clock, following starts and finishes, until quiet or the limit. */
    private void settle(long limitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + limitMs;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            boolean busy = !looper.isIdle();
            looper.idleFor(Duration.ofMillis(50));
            busy |= followStarts();
            busy |= followFinishes();
            noteToast();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 600) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private boolean followStarts() {
        boolean any = false;
        ShadowApplication shadowApp = shadowOf(app);
        while (true) {
            ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(stack.peek().activity()).getNextStartedActivityForResult();
            Intent plain = shadowApp.getNextStartedActivity();
            if (next == null && plain == null) {
                break;
            }
            any = true;
            launch(next != null ? next.intent : plain, next != null ? next.requestCode : -1);
        }
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null) {
            any = true;
            startService(service);
        }
        return any;
    }

    private void startService(Intent intent) {
        ServiceController<? extends Service> controller = service(intent);
        if (controller == null) {
            System.out.println("service of another app: " + intent);
            return;
        }
        controller.get().onStartCommand(intent, 0, services.size());
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null || info.serviceInfo == null) {
                return null;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        if (controller == null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(cls, intent).create();
                services.put(component.getClassName(), controller);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        return controller;
    }

    /** Makes bindService() reach the real service, as Android would. */
    /** Grants the location permission and reports a GPS fix at the given position. */
    private void location(String spec) {
        String[] p = spec.split("\\s+");
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(p[0]));
        fix.setLongitude(Double.parseDouble(p[1]));
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    private void bind(String className) {
        Intent intent = new Intent().setClassName(app, className);
        ServiceController<? extends Service> controller = service(intent);
        IBinder binder = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, className), binder);
        System.out.println("bound " + className + ": " + binder);
    }

    private void home(long ms) throws InterruptedException {
        Entry top = stack.peek();
        top.controller.pause().stop();
        // both clocks move: the looper's and the wall clock that the app may read
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
        top.controller.restart().resume();
    }

    /**
     * Pauses finished activities, hands each result to the one below, brings the new top back and
     * then stops and destroys the finished ones (Android's order).
     */
    private boolean followFinishes() {
        List<Entry> finished = new ArrayList<>();
        List<Entry> entries = new ArrayList<>(stack);
        for (int i = 0; i < entries.size(); i++) {
            Entry done = entries.get(i);
            if (!done.activity().isFinishing()) {
                continue;
            }
            finished.add(done);
            stack.remove(done);
            if (!done.stopped) {
                done.controller.pause();
            }
            Entry caller = i + 1 < entries.size() ? entries.get(i + 1) : null;
            if (caller != null && done.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(done.activity());
                shadowOf(caller.activity()).callOnActivityResult(done.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
        }
        Entry top = stack.peek();
        if (!finished.isEmpty() && top != null && top.stopped) {
            top.controller.restart().resume();
            top.stopped = false;
        }
        for (Entry done : finished) {
            if (!done.stopped) {
                done.controller.stop();
            }
            done.controller.destroy();
        }
        return !finished.isEmpty();
    }

    // ---- steps

    private void start(String spec) {
        String[] parts = spec.split("\\s+");
        Intent intent = new Intent().setClassName(app, parts[0]);
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            String key = parts[i].substring(0, eq);
            String value = parts[i].substring(eq + 1);
            if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        launch(intent, -1);
    }

    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (!stack.isEmpty()) {
            stack.peek().activity().onBackPressed();
        }
    }

    private void menu(String what) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            MenuItem item = item(popup.getMenu(), what);
            if (item != null) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        Activity activity = stack.peek().activity();
        Menu options = shadowOf(activity).getOptionsMenu();
        MenuItem item = options == null ? null : item(options, what);
        int id = item != null ? item.getItemId() : idOf(what);
        if (id == 0 || !shadowOf(activity).clickMenuItem(id)) {
            throw new IllegalArgumentException("no menu item " + what);
        }
    }

    private MenuItem item(Menu menu, String what) {
        int id = idOf(what);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if ((id != 0 && item.getItemId() == id) || what.equals(String.valueOf(item.getTitle()))) {
                return item;
            }
        }
        return null;
    }

    private void click(View view, boolean longClick) {
        View target = view;
        while (target != null && !(longClick ? target.isLongClickable() : target.isClickable())) {
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                if (longClick) {
                    list.getOnItemLongClickListener().onItemLongClick(list, target, position, list.getItemIdAtPosition(position));
                } else {
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null) {
            target = view;
        }
        if (longClick) {
            target.performLongClick();
        } else {
            target.performClick();
        }
    }

    private int idOf(String name) {
        String entry = name.startsWith("id/") ? name.substring(3) : name;
        int id = app.getResources().getIdentifier(entry, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(entry, "id", "android");
    }

    /** A shown view by id name (optionally "id/name"), its text or its class's simple name, "#n" after it the n-th of them; the top window first. */
    private View find(String what) {
        skip = 0;
        if (what.matches(".+#\\d+")) {
            skip = Integer.parseInt(what.substring(what.lastIndexOf('#') + 1)) - 1;
            what = what.substring(0, what.lastIndexOf('#'));
        }
        int id = idOf(what);
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), id, what.startsWith("id/") ? null : what);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no shown view " + what);
    }

    private int skip;

    private View find(View view, int id, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (((id != 0 && view.getId() == id)
                || (text != null && view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())))
                || (text != null && view.getClass().getSimpleName().equals(text))) && skip-- == 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- what is on the screen

    /** The shown windows: the top activity's first, then its dialogs and popups. */
    private List<View> roots() {
        List<View> out = new ArrayList<>();
        Activity top = stack.isEmpty() ? null : stack.peek().activity();
        if (top != null && top.getWindow().getDecorView().isShown()) {
            out.add(top.getWindow().getDecorView());
        }
        List<View> activities = new ArrayList<>();
        for (Entry e : stack) {
            activities.add(e.activity().getWindow().getDecorView());
        }
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown() && !activities.contains(root)) {
                out.add(root);
            }
        }
        return out;
    }

    private void noteToast() {
        Toast toast = ShadowToast.getLatestToast();
        CharSequence text = toast == null ? null : ShadowToast.getTextOfLatestToast();
        if (text != null && !text.equals(lastToast)) {
            System.out.println("toast: " + text);
        }
        lastToast = text;
    }

    private void report(String step) throws Exception {
        Activity top = stack.isEmpty() ? null : stack.peek().activity();
        System.out.println("activity: " + (top == null ? "none" : top.getClass().getName()));
        if (top != null) {
            Menu options = shadowOf(top).getOptionsMenu();
            if (options != null && options.size() > 0) {
                StringBuilder sb = new StringBuilder("options menu:");
                for (int i = 0; i < options.size(); i++) {
                    sb.append(" [").append(name(options.getItem(i).getItemId())).append(' ').append(options.getItem(i).getTitle()).append(']');
                }
                System.out.println(sb);
            }
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            StringBuilder sb = new StringBuilder("popup menu:");
            for (int i = 0; i < popup.getMenu().size(); i++) {
                sb.append(" [").append(popup.getMenu().getItem(i).getTitle()).append(']');
            }
            System.out.println(sb);
        }
        List<View> roots = roots();
        for (View root : roots) {
            System.out.println("window " + root.getClass().getSimpleName() + " " + root.getWidth() + "x" + root.getHeight());
            tree(root, "  ");
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", shot++, step));
        int width = 0;
        int height = 0;
        for (View root : roots) {
            width = Math.max(width, root.getWidth());
            height = Math.max(height, root.getHeight());
        }
        if (width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            if (root.getWidth() < width || root.getHeight() < height) {
                canvas.drawColor(0x66000000);
                at[0] = (width - root.getWidth()) / 2;
                at[1] = (height - root.getHeight()) / 2;
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getPath());
    }

    private void tree(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        StringBuilder sb = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            sb.append(" id/").append(name(view.getId()));
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                sb.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            } else if (hint != null) {
                sb.append(" hint=\"").append(hint).append('"');
            }
        }
        if (!view.isEnabled()) {
            sb.append(" disabled");
        }
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            sb.append(" checked");
        }
        System.out.println(sb);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private String name(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return "0x" + Integer.toHexString(id);
        }
    }

    private static String extras(Intent intent) {
        return intent.getExtras() == null ? "" : " extras " + intent.getExtras();
    }
}
