package com.mirorix.mhxl;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
