/*
 * Exposes one permission name as a string constant, C2D_MESSAGE, under a nested permission class.
 */
package com.zenmebex.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="org.nadcp.gd.events.permission.C2D_MESSAGE";
  }
}
