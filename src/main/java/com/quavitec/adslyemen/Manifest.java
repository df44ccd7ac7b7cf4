/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.quavitec.adslyemen;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.quavitec.adslyemen.permission.C2D_MESSAGE";
    }
}
