/*
 * Wires the running app into the static EnvConfig registry. init copies the display metrics into a
 * ScreenInfo and installs a context holder, a resource resolver and an empty hook set, then marks
 * the environment enabled and records the platform API level as its level. The resolver turns
 * resource names into ids by reflecting over the generated R inner classes, and turns ids into
 * values through the application's resources. Both kinds of lookup share one convention: id 0
 * means not found. A missing name therefore flows through as an empty string or 0 instead of an
 * exception.
 */
package cn.norvavio.moffice.other;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.LogUtil;

public class AppEnvironment {
  public static void init(Context context) {
    // The context itself is stored as the tag. init should run before other code reads EnvConfig,
    // since most of the fields set here start out null or false.
    EnvConfig.setTag(context);

    DisplayMetrics metrics = context.getResources().getDisplayMetrics();

    EnvConfig.setScreenInfo(new ScreenInfo(
        metrics.widthPixels,
        metrics.heightPixels,
        metrics.density,
        metrics.densityDpi,
        metrics.scaledDensity,
        metrics.xdpi,
        metrics.ydpi));
    EnvConfig.setContextProvider(new ContextProvider(context));
    EnvConfig.setResolver(new ResourceResolverImpl());
    EnvConfig.setHooks(new DefaultHooks());
    EnvConfig.setEnabled(true);
    EnvConfig.setLevel(Build.VERSION.SDK_INT);
  }

  static class ResourceResolverImpl implements ResourceHelper {
    private static final String TAG = null;

    public int getStringId(String field) {
      int result = 0;
      try {
        Field idField = R.string.class.getDeclaredField(field);
        // Static fields are read with the class as receiver, which is ignored for statics. A name
        // that doesn't exist throws NoSuchFieldException, which is logged, leaving 0.
        result = ((Integer)idField.get(R.string.class)).intValue();
      } catch (Exception ex) {
       LogUtil.logWarnWithThrowable(TAG, null, ex);
      }
      return result;
    }

    @Override
    public int getStyleId(String field) {
      int result = 0;
      try  {
        Field idField = R.style.class.getDeclaredField(field);
        result = ((Integer)idField.get(R.style.class)).intValue();
      } catch (Exception ex) {
        LogUtil.logWarnWithThrowable(TAG, null, ex);
      }

      return result;
    }

    @Override
    public int getStyleableId(String field) {
      Integer result = 0;
      try {
        Field idField = R.styleable.class.getDeclaredField(field);
        // A styleable name that maps to an int[] makes this Integer cast fail. That is caught like
        // a missing name, so the result stays 0; array entries need getStyleableArray.
        result = (Integer)idField.get(R.styleable.class);
      } catch(Exception ex) {
       LogUtil.logWarnWithThrowable(TAG, null, ex);
      }
      return result;
    }

    @Override
    public int[] getStyleableArray(String field) {
      try {
        Object value = R.styleable.class.getDeclaredField(field).get(R.styleable.class);
        // Scalar styleable entries are Integers, not int[], so they fall through to null just like
        // unknown names.
        if((value instanceof int[])) {
          return(int[])value;
        }
      } catch(Exception ex) {
       LogUtil.logWarnWithThrowable(TAG, null, ex);
      }
      return null;
    }

    @Override
    public int getColorId(String field) {
      int result = 0;
      try  {
        Field idField = R.color.class.getDeclaredField(field);
        result = ((Integer)idField.get(R.color.class)).intValue();
      } catch (Exception ex) {
        LogUtil.logWarnWithThrowable(TAG, null, ex);
      }

      return result;
    }

    @Override
    public int getLayoutId(String field) {
      int result = 0;
      try  {
        Field idField = R.layout.class.getDeclaredField(field);
        result = ((Integer)idField.get(R.layout.class)).intValue();
      } catch (Exception ex) {
        LogUtil.logWarnWithThrowable(TAG, null, ex);
      }

      return result;
    }

    @Override
    public int getViewId(String field) {
      int result = 0;
      try  {
        Field idField = R.id.class.getDeclaredField(field);
        result = ((Integer)idField.get(R.id.class)).intValue();
      } catch (Exception ex) {
        LogUtil.logWarnWithThrowable(TAG, null, ex);
      }

      return result;
    }

    @Override
    public String getStringByName(String name) {
      // An unknown name gives id 0, which getString turns into an empty string, so getStringByName
      // of a missing name returns "".
      return getString(getStringId(name));
    }

    @Override
    public int getDimensionPixelSize(int id) {
      if (id == 0) {
        return 0;
      }

      // Reads through the application instance, not through the context that was passed to init.
      return OfficeApplication.getInstanceFromBase().getResources().getDimensionPixelSize(id);
    }

    @Override
    public int getDimenId(String name) {
      int result = 0;

      try  {
        Field idField = R.dimen.class.getDeclaredField(name);
        result = ((Integer)idField.get(R.dimen.class)).intValue();
      } catch (Exception ex) {
        LogUtil.logWarnWithThrowable(TAG, null, ex);
        result = 0;
      }

      return result;
    }

    @Override
    public String getString(int id) {
      // 0 is the not-found value from the name lookups above; it is checked here because Resources
      // throws for an id of 0.
      if (id == 0) {
        return "";
      }

      return OfficeApplication.getInstanceFromBase().getResources().getString(id);
    }

    @Override
    public int getColor(int id) {
      if (id == 0) {
        return 0;
      }

      return OfficeApplication.getInstanceFromBase().getResources().getColor(id);
    }
  }

  /**
   * Holds only the context passed to init and adds no methods of its own.
   */
  static class ContextProvider implements ContextHolder {
    private static final String TAG = null;
    private Context context;

    public ContextProvider(Context context) {
      this.context = context;
    }
  }

  static class DefaultHooks implements Hooks {
  }
}
