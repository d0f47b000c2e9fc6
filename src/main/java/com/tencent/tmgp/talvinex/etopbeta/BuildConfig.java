package com.tencent.tmgp.talvinex.etopbeta;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tencent.tmgp.talvinex.oc.etop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 83;
  public static final String VERSION_NAME = "1.0.83";
}
