package cn.norvavio.moffice.other;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.LogUtil;

/**
 * Fills EnvConfig from the context and must run before anything reads screen info or the resolver.
 * The level becomes the device SDK version, replacing the default of 9.
 */
public class AppEnvironment {
  public static void init(Context context) {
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

  /**
   * Maps names to resource ids by reading static fields of the generated id classes through
   * reflection. An unknown name or an unreadable field logs a warning and yields 0.
   */
  static class ResourceResolverImpl implements FileTypeRegistry2 {
    private static final String TAG = null;

    public int getDisplayIndex(String field) {
      int result = 0;
      try {
        Field displayIndex = R.string.class.getDeclaredField(field);
        // The field is static, so the object passed to get is ignored.
        result = ((Integer)displayIndex.get(R.string.class)).intValue();
      } catch (Exception ex) {
       LogUtil.logWarnWithThrowable(TAG, null, ex);
      }
      return result;
    }

    @Override
    public int getSortOrder(String field) {
      int result = 0;
      try  {
        Field sortIndex = R.style.class.getDeclaredField(field);
        result = ((Integer)sortIndex.get(R.style.class)).intValue();
      } catch (Exception ex) {
        LogUtil.logWarnWithThrowable(TAG, null, ex);
      }

      return result;
    }

    @Override
    public int getFlagsByName(String field) {
      Integer result = 0;
      try {
        Field flags = R.styleable.class.getDeclaredField(field);
        result = (Integer)flags.get(R.styleable.class);
      } catch(Exception ex) {
       LogUtil.logWarnWithThrowable(TAG, null, ex);
      }
      return result;
    }

    @Override
    public int[] getColorsByName(String field) {
      try {
        Object colors = R.styleable.class.getDeclaredField(field).get(R.styleable.class);
        // Returns the field only when it holds an int[]; any other value or a failure gives null.
        if((colors instanceof int[])) {
          return(int[])colors;
        }
      } catch(Exception ex) {
       LogUtil.logWarnWithThrowable(TAG, null, ex);
      }
      return null;
    }

    @Override
    public int getCountByName(String field) {
      int result = 0;
      try  {
        Field countIndex = R.color.class.getDeclaredField(field);
        result = ((Integer)countIndex.get(R.color.class)).intValue();
      } catch (Exception ex) {
        LogUtil.logWarnWithThrowable(TAG, null, ex);
      }

      return result;
    }

    @Override
    public int getIconByName(String field) {
      int result = 0;
      try  {
        Field iconIndex = R.layout.class.getDeclaredField(field);
        result = ((Integer)iconIndex.get(R.layout.class)).intValue();
      } catch (Exception ex) {
        LogUtil.logWarnWithThrowable(TAG, null, ex);
      }

      return result;
    }

    @Override
    public int getIndexByName(String field) {
      int result = 0;
      try  {
        Field name = R.id.class.getDeclaredField(field);
        result = ((Integer)name.get(R.id.class)).intValue();
      } catch (Exception ex) {
        LogUtil.logWarnWithThrowable(TAG, null, ex);
      }

      return result;
    }

    @Override
    public String getDisplayName(String index) {
      return getNameByCode(getDisplayIndex(index));
    }

    @Override
    public int getTypeCode(int index) {
      if (index == 0) {
        return 0;
      }

      return OfficeApplication.getInstanceFromBase().getResources().getDimensionPixelSize(index);
    }

    @Override
    public int getTypeCodeByName(String name) {
      int result = 0;

      try  {
        Field typeCode = R.dimen.class.getDeclaredField(name);
        result = ((Integer)typeCode.get(R.dimen.class)).intValue();
      } catch (Exception ex) {
        LogUtil.logWarnWithThrowable(TAG, null, ex);
        result = 0;
      }

      return result;
    }

    @Override
    public String getNameByCode(int index) {
      if (index == 0) {
        return "";
      }

      return OfficeApplication.getInstanceFromBase().getResources().getString(index);
    }

    @Override
    public int getIconByCode(int index) {
      if (index == 0) {
        return 0;
      }

      return OfficeApplication.getInstanceFromBase().getResources().getColor(index);
    }
  }

  /**
   * Only holds the context; it adds no methods.
   */
  static class ContextProvider implements MarkerInterfaceTwo {
    private static final String TAG = null;
    private Context context;

    public ContextProvider(Context context) {
      this.context = context;
    }
  }

  static class DefaultHooks implements MarkerInterfaceOne {
  }
}
