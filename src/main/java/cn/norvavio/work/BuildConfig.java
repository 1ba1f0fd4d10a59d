package cn.norvavio.work;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.norvavio.work";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "work_cn";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "1.4.3";
  public static final boolean VPN_VERSION = false;
  public static final String GIT_REVISION = "85ff849";
}
