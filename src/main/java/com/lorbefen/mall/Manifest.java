package com.lorbefen.mall;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission string declared by the application manifest for push messages.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.jalmeza.mall.permission.JPUSH_MESSAGE";
  }
}
