package com.twotoasters.android.horizontalimagescroller;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
