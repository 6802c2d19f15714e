/*
 * Two process-wide static ints: currentFlag starts at 0 and flagValue at 1.
 */
package com.garreza.photo.flags;

/** A flag other screens set to flagValue once a camera or cut result has come back. */
public class AppFlags {
    public static int flagValue = 1;
    public static int currentFlag;
}
