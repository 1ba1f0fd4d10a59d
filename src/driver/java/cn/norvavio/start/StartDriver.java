package cn.norvavio.start;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import cn.norvavio.work.LifeEmmApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.CodeSigner;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Named;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: runs the app under Robolectric as Android would (the manifest's application,
 * its content providers created before it, then its launcher activity), follows the activities and
 * services that it starts, binds it to its own services, plays the system's downloads, alarms and
 * package installer, and carries out a person's steps (from the command line, else from stdin, one a line):
 * <pre>
 *   click &lt;id-name | text&gt;        longclick &lt;id-name | text&gt;   (a finger's tap, or held, at the view's centre)
 *   type &lt;id-name&gt; &lt;text&gt;          ime &lt;id-name&gt;        (the keyboard's action key)
 *   back                           menu &lt;id-name | title&gt;
 *   start [&lt;class&gt;] [action=&lt;action&gt;] [data=&lt;uri&gt;] [type=&lt;mime&gt;] [key=value | bundle.key=value ...]
 *                                  (numbers and booleans typed, "quoted" values kept as strings)
 *   bind &lt;service class&gt;           (another app binding the service)
 *   pick &lt;device path&gt;             (answers another app's screen that the app asked for a result with that file)
 *   file &lt;device path&gt; &lt;size | text&gt;  (puts a file into the device's storage)
 *   wait [ms]                      quit
 *   home [ms]                      (leaves the app for a while and comes back)
 *   location &lt;latitude&gt; &lt;longitude&gt;   (the device's position, with the location permission)
 *   grant &lt;permission&gt; ...
 * </pre>
 * After each step it prints the foreground activity, the visible view tree, dialogs and toasts,
 * and writes a PNG of the window to target/screens. Not a test: surefire does not run it.
 */
@RunWith(StartDriver.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = LifeEmmApp.class)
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
        // the app's bindService reaches its own manifest service, by class or by intent filter
        System.setProperty("robolectric.bindRealServices", "true");
        System.setProperty("start.steps", String.join("\n", args));
        Result result = new JUnitCore().run(StartDriver.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric's runner on the host below. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(AndroidSandbox.TestEnvironmentSpec.class,
                    new AndroidSandbox.TestEnvironmentSpec(Host.class)).build());
        }
    }

    /**
     * Robolectric's Android, started as Android starts an app: the manifest's content providers are
     * created on the main thread before the application's onCreate.
     */
    public static class Host extends AndroidTestEnvironment {
        public Host(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] plugins) {
            super(runtimeSdk, compileSdk, shadowProviders, plugins);
            setInstallContentProviders(true);
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private Application app;
    private int shot;
    /** Toasts shown so far. */
    private int toasts;
    private final Set<Notification> notices = new HashSet<>();
    /** The activity that another app's screen covers (started from it), and the request code it waits on (-1: none). */
    private Entry covered;
    private int coveredCode;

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
        // the system's download ids start at 1 (Robolectric's at 0, which apps take for none): 0 is used up
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        downloads.remove(downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/"))));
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
                    tap(find(rest), false);
                    break;
                case "longclick":
                    tap(find(rest), true);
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
                    // until the screen settles (at most 5000 ms), or the user waits that long
                    if (rest.isEmpty()) {
                        settle(5000);
                    } else {
                        pass(Long.parseLong(rest));
                    }
                    break;
                case "pick":
                    pick(rest);
                    break;
                case "file":
                    file(rest);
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
        Entry below = stack.peek();
        if (cls == null) {
            System.out.println("intent for another app: " + intent + extras(intent));
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && "application/vnd.android.package-archive".equals(intent.getType())) {
                install(intent.getData());
            } else if (below != null && covered == null) {
                // the other app's screen covers the app until the user answers it (pick) or leaves it (back)
                System.out.println(requestCode >= 0 ? "another app's screen, waiting for its answer: pick <device path>, or back"
                        : "another app's screen: back returns");
                below.controller.pause().stop();
                below.stopped = true;
                covered = below;
                coveredCode = requestCode;
            }
            return;
        }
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
        return any | downloads() | alarms();
    }

    /** The alarm manager: fires each alarm whose time the clock has passed (RTC by the wall clock), as the system does. */
    private boolean alarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        boolean any = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
                any = true;
            }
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
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /** Another app binds the service: creates it and hands its binder to bindService calls for it. */
    private void bind(String className) {
        Intent intent = new Intent().setClassName(app, className);
        ServiceController<? extends Service> controller = service(intent);
        IBinder binder = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, className), binder);
        System.out.println("bound " + className + ": " + binder);
    }

    /** The time passes (the user waits, or is away): the main looper runs in step with the wall clock all along. */
    private void pass(long ms) throws InterruptedException {
        long until = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < until) {
            settle(until - SystemClock.uptimeMillis());
        }
    }

    private void home(long ms) throws InterruptedException {
        Entry top = stack.peek();
        top.controller.pause().stop();
        pass(ms); // the app runs on in the background meanwhile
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
        if (finished.contains(covered)) {
            // another app's screen stays in front: it covers the activity below now
            covered = top;
            coveredCode = -1;
        }
        if (!finished.isEmpty() && top != null && top.stopped && top != covered) {
            top.controller.restart().resume();
            top.stopped = false;
        }
        for (Entry done : finished) {
            if (!done.stopped) {
                done.controller.stop();
            }
            IBinder window = done.activity().getWindow().getDecorView().getWindowToken();
            done.controller.destroy();
            // its dialogs and popups that are still open go with it, as Android closes a destroyed activity's windows
            for (IBinder token : new IBinder[] {window, done.activity().getActivityToken()}) {
                if (token != null) {
                    WindowManagerGlobal.getInstance().closeAll(token, null, null);
                }
            }
        }
        return !finished.isEmpty();
    }

    // ---- the system's downloads, package installer and storage, and other apps' answers

    /**
     * The download manager: fetches each queued request's URI into its destination, then tells
     * the app (ACTION_DOWNLOAD_COMPLETE); a downloaded APK is readable as a package archive.
     */
    private boolean downloads() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        boolean any = false;
        try (Cursor queued = manager.query(new DownloadManager.Query())) {
            while (queued.moveToNext()) {
                long id = queued.getLong(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
                if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED) {
                    continue;
                }
                any = true;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
                    for (Pair<String, String> header : request.getRequestHeaders()) {
                        connection.setRequestProperty(header.first, header.second);
                    }
                    File file = new File(request.getDestination().getPath());
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream()) {
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    request.setTotalSize(file.length());
                    request.setBytesSoFar(file.length());
                    request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                    PackageInfo archive = apk(file);
                    if (archive != null) {
                        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), archive);
                    }
                    System.out.println("downloaded " + request.getUri() + " to " + file + " (" + file.length() + " bytes)");
                } catch (IOException | RuntimeException e) {
                    request.setStatus(DownloadManager.STATUS_FAILED);
                    System.out.println("download failed: " + request.getUri() + ": " + e);
                }
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
        return any;
    }

    /**
     * The package installer, answering an install intent: installs the APK's package (name, version
     * and signing certificate from the file) and tells the apps (PACKAGE_ADDED). As on Android, a
     * package that is installed already takes only an APK signed as it is.
     */
    private void install(Uri uri) {
        try {
            File copy = File.createTempFile("install", ".apk");
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            PackageInfo info = apk(copy);
            if (info == null) {
                System.out.println("installer: there was a problem parsing the package");
                return;
            }
            PackageManager pm = app.getPackageManager();
            PackageInfo installed = null;
            try {
                installed = pm.getPackageInfo(info.packageName, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                // a new package
            }
            if (installed != null && (installed.signatures == null
                    || !new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(info.signatures))))) {
                System.out.println("installer: app not installed: " + info.packageName + " is installed with another signature");
                return;
            }
            shadowOf(pm).installPackage(info);
            System.out.println("installer: installed " + info.packageName + " " + info.versionName + " (" + info.versionCode + ")");
            Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName))
                    .putExtra(Intent.EXTRA_REPLACING, installed != null);
            app.sendBroadcast(added);
            // Robolectric registers the manifest's receivers by their actions alone, which a broadcast
            // with data misses: they get it as Android hands it to them, by their whole intent filter
            for (ResolveInfo receiver : pm.queryBroadcastReceivers(added, 0)) {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, added);
            }
        } catch (IOException | ReflectiveOperationException e) {
            System.out.println("installer: " + e);
        }
    }

    /**
     * An APK file as the system reads it: package, version and label from its manifest (Robolectric's
     * parser), signing certificates from its JAR signature, which every entry must carry. Null when
     * it is no package or not signed.
     */
    private PackageInfo apk(File file) {
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        if (info == null) {
            return null;
        }
        try (JarFile jar = new JarFile(file, true)) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    in.readAllBytes(); // verified as it is read
                }
                CodeSigner[] signers = entry.getCodeSigners();
                if (signers == null) {
                    return null;
                }
                List<Signature> signatures = new ArrayList<>();
                for (CodeSigner signer : signers) {
                    signatures.add(new Signature(signer.getSignerCertPath().getCertificates().get(0).getEncoded()));
                }
                info.signatures = signatures.toArray(new Signature[0]);
            }
            return info.signatures == null ? null : info;
        } catch (IOException | SecurityException | java.security.cert.CertificateEncodingException e) {
            return null;
        }
    }

    /** Answers another app's screen that the app asked for a result with a file of the device, as a file picker returns it. */
    private void pick(String path) {
        File file = device(path);
        if (covered == null || coveredCode < 0 || !file.isFile()) {
            throw new IllegalStateException(covered == null || coveredCode < 0 ? "no other app's screen is waiting for an answer" : "no file " + file);
        }
        leave(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Closes the other app's screen (with its answer, if the app waits on one): the app comes back. */
    private void leave(int resultCode, Intent data) {
        Entry caller = covered;
        covered = null;
        if (coveredCode >= 0) {
            shadowOf(caller.activity()).callOnActivityResult(coveredCode, resultCode, data);
        }
        caller.controller.restart().resume();
        caller.stopped = false;
    }

    /** Puts a file into the device's storage: that many bytes, or that text. */
    private void file(String spec) throws IOException {
        String[] p = spec.split("\\s+", 2);
        File file = device(p[0]);
        String content = p.length > 1 ? p[1] : "";
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        if (content.matches("\\d+")) {
            bytes = new byte[Integer.parseInt(content)];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) ('a' + i % 26);
            }
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        System.out.println("file " + file + " (" + bytes.length + " bytes)");
    }

    /** A path of the device: /sdcard/... (or a relative path) is in its shared storage. */
    private static File device(String path) {
        String inStorage = path.replaceFirst("^/(sdcard|storage/emulated/0)(/|$)", "");
        return inStorage.equals(path) && path.startsWith("/")
                ? new File(path) : new File(Environment.getExternalStorageDirectory(), inStorage);
    }

    // ---- steps

    /**
     * Starts an activity as another app would: by class, or by action, data (a file: URI names a
     * device path) and type; each key=value an extra (numbers and booleans typed, a "quoted" value
     * a string), bundle.key=value one of the Bundle extra "bundle" (a key with one dot).
     */
    private void start(String spec) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        Uri data = null;
        String type = null;
        Matcher m = Pattern.compile("([^\\s=]+)=(\"[^\"]*\"|\\S*)|(\\S+)").matcher(spec);
        while (m.find()) {
            String key = m.group(1);
            String value = m.group(2);
            if (key == null) {
                intent.setClassName(app, m.group(3));
            } else if (key.equals("action")) {
                intent.setAction(value);
            } else if (key.equals("data")) {
                data = Uri.parse(value);
                if ("file".equals(data.getScheme())) {
                    data = Uri.fromFile(device(data.getPath()));
                }
            } else if (key.equals("type")) {
                type = value;
            } else {
                Bundle into = extras;
                int dot = key.indexOf('.');
                if (dot > 0 && dot == key.lastIndexOf('.')) {
                    into = extras.getBundle(key.substring(0, dot));
                    if (into == null) {
                        into = new Bundle();
                        extras.putBundle(key.substring(0, dot), into);
                    }
                    key = key.substring(dot + 1);
                }
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    into.putString(key, value.substring(1, value.length() - 1));
                } else if (value.matches("-?\\d{1,9}")) {
                    into.putInt(key, Integer.parseInt(value));
                } else if (value.equals("true") || value.equals("false")) {
                    into.putBoolean(key, Boolean.parseBoolean(value));
                } else {
                    into.putString(key, value);
                }
            }
        }
        if (!extras.isEmpty()) {
            intent.putExtras(extras);
        }
        launch(intent.setDataAndType(data, type), -1);
    }

    /** The back key, down and up, to the top window that takes keys (an open popup menu or dialog before its activity), as Android delivers it. */
    private void back() {
        if (covered != null) {
            leave(Activity.RESULT_CANCELED, null);
            return;
        }
        View top = null;
        for (View root : roots()) {
            if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                top = root;
            }
        }
        if (top != null) {
            long down = SystemClock.uptimeMillis();
            top.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            top.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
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

    /**
     * A finger's tap at the view's centre (held past the long-press timeout for a long press),
     * through its window as Android delivers touches; a view outside the window is scrolled in first (one that
     * no scroll brings in, such as a pager's page beside the shown one, is not tapped).
     */
    private void tap(View view, boolean hold) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (!new Rect(0, 0, root.getWidth(), root.getHeight()).contains(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2)) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            view.getLocationInWindow(at);
            if (!onScreen(view)) {
                throw new IllegalArgumentException("view off the screen: " + view);
            }
        }
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(touch(root, down, down, MotionEvent.ACTION_DOWN, x, y));
        // the finger's time on the glass passes in small steps, as the clock does (a list row starts
        // its long press after the tap timeout), and an animation's frames (a ripple) do not move it on
        long up = down + (hold ? ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100 : 50);
        ShadowChoreographer.setPaused(true);
        try {
            while (SystemClock.uptimeMillis() < up) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } finally {
            ShadowChoreographer.setPaused(false);
        }
        root.dispatchTouchEvent(touch(root, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y));
    }

    /** A touch at a point of the window, its raw position on the screen, as Android delivers one to a window. */
    private static MotionEvent touch(View root, long down, long time, int action, float x, float y) {
        int[] window = new int[2];
        root.getLocationOnScreen(window);
        MotionEvent event = MotionEvent.obtain(down, time, action, x + window[0], y + window[1], 0);
        event.offsetLocation(-window[0], -window[1]);
        return event;
    }

    private int idOf(String name) {
        String entry = name.startsWith("id/") ? name.substring(3) : name;
        int id = app.getResources().getIdentifier(entry, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(entry, "id", "android");
    }

    /** A shown view by id name (optionally "id/name"), its text or its class's simple name, "#n" after it the n-th of them; the top window first. */
    private View find(String what) {
        if (covered != null) {
            throw new IllegalStateException("another app's screen is in front: pick or back first");
        }
        int n = 0;
        if (what.matches(".+#\\d+")) {
            n = Integer.parseInt(what.substring(what.lastIndexOf('#') + 1)) - 1;
            what = what.substring(0, what.lastIndexOf('#'));
        }
        int id = idOf(what);
        List<View> roots = roots();
        // a view on the screen first, else one off it that tap scrolls in (a long form's lower rows)
        for (boolean offScreen : new boolean[] {false, true}) {
            skip = n;
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), id, what.startsWith("id/") ? null : what, offScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new IllegalArgumentException("no shown view " + what);
    }

    private int skip;

    private View find(View view, int id, String text, boolean offScreen) {
        if (offScreen ? !view.isShown() : !onScreen(view)) {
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
                View found = find(group.getChildAt(i), id, text, offScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- what is on the screen

    /** Shown and not wholly off the screen (a pager's page beside the shown one is not). */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The shown windows: the top activity's first, then its dialogs and popups. */
    private List<View> roots() {
        List<View> out = new ArrayList<>();
        Activity top = stack.isEmpty() ? null : stack.peek().activity();
        if (top != null && top.getWindow().getDecorView().isShown()) {
            out.add(top.getWindow().getDecorView());
        }
        List<View> activities = new ArrayList<>();
        // the windows of an activity below the top one are hidden with it
        Set<IBinder> below = new HashSet<>();
        for (Entry e : stack) {
            View decor = e.activity().getWindow().getDecorView();
            activities.add(decor);
            if (e.activity() != top) {
                below.add(e.activity().getActivityToken());
                below.add(decor.getWindowToken());
            }
        }
        below.remove(null);
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown() && !activities.contains(root)
                    && !below.contains(((WindowManager.LayoutParams) root.getLayoutParams()).token)) {
                out.add(root);
            }
        }
        return out;
    }

    /** Prints a new toast, and each notification posted since the last look (the status bar). */
    private void noteToast() {
        int count = ShadowToast.shownToastCount();
        CharSequence text = count == toasts ? null : ShadowToast.getTextOfLatestToast();
        if (text != null) {
            System.out.println("toast: " + text);
        }
        toasts = count;
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notices.add(notification)) {
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private void report(String step) throws Exception {
        Activity top = stack.isEmpty() ? null : stack.peek().activity();
        System.out.println("activity: " + (top == null ? "none" : top.getClass().getName())
                + (covered != null ? " (another app's screen in front)" : ""));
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
        if (!onScreen(view)) {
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
