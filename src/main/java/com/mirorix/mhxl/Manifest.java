/*
 * Exposes a custom permission name, prefixed with the package name, as a string constant.
 */
package com.mirorix.mhxl;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.mirorix.mhxl.permission.JPUSH_MESSAGE";
  }
}
