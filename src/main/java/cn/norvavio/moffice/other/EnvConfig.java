/*
 * Process-wide static registry of environment settings and directory paths, filled by setters at
 * startup and read through getters elsewhere. Many path setters and getters keep no field of their
 * own but forward to slots in the StoragePaths2 singleton, so a value set under one name may be
 * read back under another. The presentation and spreadsheet temp folders are created lazily under
 * getCurrentPath, which asks the installed PathProvider or else falls back to StoragePaths2's tmp
 * dir. Each folder is probed once with a temporary file, then cached for the life of the process.
 */
package cn.norvavio.moffice.other;

import java.io.File;
import java.io.IOException;

import cn.norvavio.moffice.other.common2.ResourceMap;

public final class EnvConfig {
  private static final String EMPTY = null;

  private static File pptDir = null;

  private static File writerDir = null;

  private static File xlsDir = null;

  private static File genericDir = null;

  static String cachePath = null;
  static String tempDir;
  static String tempRoot = "";

  static Hooks hooks;
  static ContextHolder contextProvider;
  public static ResourceMap resourceMap = null;
  static Object tag;
  static boolean enabled = false;
  static UILanguage language;
  private static ScreenInfo screenInfo;
  private static PathProvider pathProvider;
  static String fontDir;
  /**
   * Default until AppEnvironment.init replaces it with the platform API level.
   */
  static int level = 9;
  static boolean debug = false;
  static boolean verbose = false;
  static ResourceHelper resolver;
  static MetaInfo metaInfo = null;
  private static boolean ready = false;
  static boolean adaptive = false;
  static {
    initStatics();
  }

  /**
   * Builds dirPath/type for index 0 and dirPath/type(index) otherwise: a spreadsheet at index 3
   * under /a gives /a/Spreadsheet(3). Any type other than spreadsheet or presentation uses writer.
   * mkdir creates only the last level, its result is not checked, and the File is returned whether
   * or not it was created.
   */
  private static synchronized File createTypeDir(String dirPath, SaveHelper.AppType type, int index) {
    File targetDir = null;

    String typeSub = "writer";
    if (type == SaveHelper.AppType.SpreadSheet) {
      typeSub = "Spreadsheet";
    } else if (type == SaveHelper.AppType.Presentation) {
      typeSub = "Presentation";
    }

    // Adds the separator only when it is missing, so /a and /a/ give the same result.
    if (!dirPath.endsWith(File.separator)) {
      dirPath += File.separator;
    }

    String typePath;
    if (index == 0) {
      typePath = dirPath + typeSub;
    } else {
      typePath = dirPath + typeSub + "(" + Integer.toString(index) + ")";
    }
    targetDir = new File(typePath);
    if (!targetDir.exists()) {
      targetDir.mkdir();
    }
    return targetDir;
  }

  public static String getCurrentPath() {
    // Read on every call, so a provider set later changes where any temp folder not yet cached
    // will go.
    return pathProvider != null ? pathProvider.getPath()
        : StoragePaths2.getInstance().getTmpDir();
  }

  public static void setLevel(int level) {
    EnvConfig.level = level;
  }

  public static void setLanguage(UILanguage language) {
    EnvConfig.language = language;
  }

  public static void setScreenInfo(ScreenInfo screenInfo) {
    EnvConfig.screenInfo = screenInfo;
  }

  public static void setPathProvider(PathProvider pathProvider) {
    EnvConfig.pathProvider = pathProvider;
  }

  public static void setHooks(Hooks hooks) {
    EnvConfig.hooks = hooks;
  }

  public static void setContextProvider(ContextHolder contextProvider) {
    EnvConfig.contextProvider = contextProvider;
  }

  public static void setResolver(ResourceHelper resolver) {
    EnvConfig.resolver = resolver;
  }

  public static void setTag(Object tag) {
    EnvConfig.tag = tag;
  }

  /**
   * Stores into StoragePaths2's tmp dir, which getCurrentPath falls back to when no PathProvider
   * is set.
   */
  public static void setBasePath(String basePath) {
    StoragePaths2 config = StoragePaths2.getInstance();
    config.setTmpDir(basePath);

  }

  public static void setEnabled(boolean enabled) {
    EnvConfig.enabled = enabled;
  }

  public static ResourceHelper getResolver() {
    return resolver;
  }

  public static void setRootPath(String rootPath) {
    StoragePaths2 config = StoragePaths2.getInstance();
    config.setThumbDir(rootPath);
  }

  public static void setAdaptive(boolean adaptive) {
    EnvConfig.adaptive = adaptive;
  }

  public static UILanguage getLanguage() {
    return language;
  }

  public static void setTempPath(String cachePath) {
    EnvConfig.cachePath = cachePath;
  }

  public static String getFontDir() {
    return fontDir;
  }

  public static void setFontDir(String fontDir) {
    EnvConfig.fontDir = fontDir;
  }

  public static PathProvider getPathProvider() {
    return pathProvider;
  }

  public static void setSecondaryFontDir(String tempDir) {
    EnvConfig.tempDir = tempDir;
  }

  public static void setOtherDir(String otherDir) {
    StoragePaths2 config = StoragePaths2.getInstance();
    config.setCacheDir(otherDir);
  }

  public static boolean isEnabled() {
    return enabled;
  }

  /**
   * Returns StoragePaths2's cache dir, the slot setOtherDir writes; it does not read back what
   * setBasePath stored.
   */
  public static String getBasePath() {
    StoragePaths2 config = StoragePaths2.getInstance();
    return config.getCacheDir();

  }

  public static void setDataDir(String dataDir) {
    StoragePaths2 config = StoragePaths2.getInstance();
    config.setDocumentDir(dataDir);
  }

  public static String getRootPath() {
    StoragePaths2 config = StoragePaths2.getInstance();
    return config.getThumbDir();
  }

  public static void setSystemFontDir(String systemFontDir) {
    StoragePaths2 config = StoragePaths2.getInstance();
    config.setThumbDir(systemFontDir);
  }

  public static void setCustomDir(String customDir) {
    StoragePaths2 config = StoragePaths2.getInstance();
    config.setFontsCacheDir(customDir);
  }

  public static String[] getAllPaths() {
    // Root path first, then base path, both read from StoragePaths2 at call time.
    return new String[] { getRootPath(), getBasePath() };
  }

  public static String getDataDir() {
    StoragePaths2 config = StoragePaths2.getInstance();
    return config.getDocumentDir();
  }

  public static synchronized String getTempPptPath() {
    // Synchronized on the class together with getTempXlsPath and createTypeDir, so concurrent
    // first calls pick the folder once. Later calls return the cached path without touching the
    // disk.
    if (pptDir == null) {
      pptDir = createTypeDir(getCurrentPath(), SaveHelper.AppType.Presentation, 0);
      File supposeFile = null;

      try {
        // Writing a probe file checks that the folder is actually usable, not just present.
        supposeFile = File.createTempFile("ppt_", ".tmp", pptDir);
      } catch (IOException localIOException) {
        // Fall back to numbered sibling directories until a temp file can be created
        int i = 1;
        // Tries Presentation(1) up to Presentation(31): with i at 31, next becomes 32, and a
        // further failure ends the loop. If every attempt fails, pptDir keeps the last folder
        // tried.
        while (true) {
          int next = i + 1;
          pptDir = createTypeDir(getCurrentPath(), SaveHelper.AppType.Presentation, i);
          try {
            supposeFile = File.createTempFile("ppt_", ".tmp", pptDir);
            break;
          } catch (IOException retryException) {
            if (next >= 32) {
              break;
            }
            i = next;
          }
        }
      }

      if ((supposeFile != null) && (supposeFile.exists())) {
        // The probe file only tests the folder, so it is removed once it has served.
        supposeFile.delete();
      }
    }
    return pptDir == null ? getCurrentPath() : pptDir.getAbsolutePath();
  }

  public static synchronized String getTempXlsPath() {
    if (xlsDir == null) {
      // Same scheme as getTempPptPath, using Spreadsheet folders and xls_ probe files.
      xlsDir = createTypeDir(getCurrentPath(), SaveHelper.AppType.SpreadSheet, 0);
      File supposeFile = null;

      try {
        supposeFile = File.createTempFile("xls_", ".tmp", xlsDir);
      } catch (IOException localIOException) {
        // Fall back to numbered sibling directories until a temp file can be created
        int i = 1;
        while (true) {
          int next = i + 1;
          xlsDir = createTypeDir(getCurrentPath(), SaveHelper.AppType.SpreadSheet, i);
          try {
            supposeFile = File.createTempFile("xls_", ".tmp", xlsDir);
            break;
          } catch (IOException retryException) {
            if (next >= 32) {
              break;
            }
            i = next;
          }
        }
      }

      if ((supposeFile != null) && (supposeFile.exists())) {
        supposeFile.delete();
      }
    }
    return xlsDir == null ? getCurrentPath() : xlsDir.getAbsolutePath();
  }

  /**
   * Resolves the presentation temp folder ahead of use; the office start runs this off the UI
   * thread, since the folder is probed with temp files.
   */
  public static void loadConfig() {
    getTempPptPath();
  }

  /**
   * Same as loadConfig, for the spreadsheet temp folder.
   */
  public static void loadExtraConfig() {
    getTempXlsPath();
  }

  private static void initStatics() {
  }

  /**
   * Supplies the folder that getCurrentPath returns; StoragePaths installs one that reports its
   * history cache dir.
   */
  public static interface PathProvider {
    String getPath();
  }
}
