/*
 * Holds permission name strings as compile-time constants in a nested class, so other code can
 * refer to each permission without repeating its literal text.
 */
package com.dalledex;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dalledex.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.dalledex.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.dalledex.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "com.dalledex.permission.PROCESS_PUSH_MSG";
    public static final String dalledex = "getui.permission.GetuiService.com.dalledex";
  }
}
