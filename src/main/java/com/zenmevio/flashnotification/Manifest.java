/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.zenmevio.flashnotification;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenmevio.flashnotification.permission.C2D_MESSAGE";
    }
}
