package com.altero.pugpigbolt;

/**
 * Binding ids of the layouts' variables. "theme" is the only variable; 0 means "all properties"
 * (ViewDataBinding and DataBinderMapperImpl.InnerBrLookup use the same two values).
 */
public class BR {
  public static final int _all = 0;

  public static final int theme = 1;
}
