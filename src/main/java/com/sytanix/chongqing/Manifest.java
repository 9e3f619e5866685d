/*
 * Declares the app's custom push-service permission name as a constant.
 */
package com.sytanix.chongqing;

public final class Manifest {
  public static final class permission {
    public static final String chongqing = "getui.permission.GetuiService.com.jyzx.chongqing" ;
  }
}
