/*
 * Integer ids for bindable variables, which DataBinderMapperImpl maps back to names.
 */
package com.tallevel.vehiclo;

public class BR {
  public static final int _all = 0;

  public static final int vehicleHandler = 2;

  public static final int vehicleModel = 1;
}
