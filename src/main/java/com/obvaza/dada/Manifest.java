/*
 * Holds the JPush message permission name as a constant.
 */
package com.obvaza.dada;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.obvaza.dada.permission.JPUSH_MESSAGE";
    }
}
