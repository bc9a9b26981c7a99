/*
 * Holds two permission name constants, each a fully qualified string under the app's own package.
 */
package com.bradaria.hjcuser;

public final class Manifest {
    public static final class permission {
        public static final String JOPERATE_MESSAGE = "com.bradaria.hjcuser.permission.JOPERATE_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.bradaria.hjcuser.permission.JPUSH_MESSAGE";
    }
}
