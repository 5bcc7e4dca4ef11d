/*
 * Holds three shared string constants and no instance state.
 */
package com.raldelor.farmsaga.model;

public class MyViewHolder {
    public static final String section ="44";
    public static final String version ="5.0";
    public static final String cachePath ="farhersagcache";
}
