package cn.norvavio.work;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The manifest's application as Robolectric runs it in tests (it picks a class named Test +
 * the application's name): one JVM runs many tests, and Picasso accepts its process-wide instance
 * only once, so the instance that an earlier test's application set is dropped first.
 */
public class TestLifeEmmApp extends LifeEmmApp {

    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
