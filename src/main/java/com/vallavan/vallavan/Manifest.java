/*
 * Holds a custom permission name string, scoped to the app package, as a constant.
 */
package com.vallavan.vallavan;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.vallavan.vallavan.permission.JPUSH_MESSAGE";
    }
}
