/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package ixlavel.ep;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "ixlavel.ep.permission.C2D_MESSAGE";
    }
}
