/*
 * Holds the permission that push message broadcasts must be sent with.
 */
package com.drabedex.babypath;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.drabedex.babypath.permission.JPUSH_MESSAGE";
    }
}
