/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.zendevio.voicechanger;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zendevio.voicechanger.permission.C2D_MESSAGE";
    }
}
