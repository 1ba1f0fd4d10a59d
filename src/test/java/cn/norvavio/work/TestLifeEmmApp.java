package cn.norvavio.work;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.support.v4.content.FileProvider;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The manifest's application as Robolectric runs it in tests (it picks a class named Test +
 * the application's name): one JVM runs many tests, and Picasso accepts its process-wide instance
 * only once, so the instance that an earlier test's application set is dropped first. The
 * manifest's content providers are created first, on the main thread, as Android creates them
 * before the application's onCreate (Robolectric creates each on its first use, on any thread).
 */
public class TestLifeEmmApp extends LifeEmmApp {

    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            // so are the session registry and the IM module, which each application start fills
            // (an earlier one's listeners would all start the IM session again)
            renew("cn.norvavio.work.base.contacts.session.SessionListenerRegistry$InstanceHolder");
            renew("cn.norvavio.work.impub.IMManager$Holder");
            // and the file provider's roots, kept by authority, which name the last application's folders
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** Gives the holder's process-wide instance a new one, as a new process would have. */
    private static void renew(String holder) throws ReflectiveOperationException {
        Field instance = Class.forName(holder).getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<?> make = instance.getType().getDeclaredConstructor();
        make.setAccessible(true);
        instance.set(null, make.newInstance());
    }
}
