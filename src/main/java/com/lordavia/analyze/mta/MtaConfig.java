/*
 * Compile-time build constants for the library: a release build type with debug off, an empty
 * flavor and version name, and version code -1.
 */
package com.lordavia.analyze.mta;

/**
 * 构建配置常量
 */
public final class MtaConfig {
  public static final String LIBRARY_PACKAGE = "com.lordavia.analyze.mta";
  @Deprecated
  public static final String PACKAGE_NAME = "com.lordavia.analyze.mta";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final boolean DEBUG = false;
}
