package cn.rennevex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.rennevex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "asgt";
  public static final int VERSION_CODE = 74801;
  public static final String VERSION_NAME = "V7.48.1(20191125)";
}
