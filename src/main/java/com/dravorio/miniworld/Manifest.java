package com.dravorio.miniworld;

/**
 * Wrapper class for Manifest constants.
 */
public final class Manifest {

  /**
   * Manifest permissions.
   */
  public static final class permission {
    /**
     * Custom permission name. Its prefix is this app's package name.
     */
    public static final String TT_PANGOLIN = "com.dravorio.miniworld.mi.openadsdk.permission.TT_PANGOLIN";
  }
}
