/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package torvenor.go;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="torvenor.go.permission.C2D_MESSAGE";
    }
}
