/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package mx.valmevan.flashmanagerv2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mx.valmevan.flashmanagerv2.permission.C2D_MESSAGE";
    }
}
