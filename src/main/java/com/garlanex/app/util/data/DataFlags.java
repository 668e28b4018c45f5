/*
 * Holds one global, mutable on/off flag that starts false.
 */
package com.garlanex.app.util.data;

/**
 * 应用内部状态
 */
public class DataFlags {

    public static boolean enabled = false;
}
