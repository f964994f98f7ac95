/*
 * Exposes one permission name as a static string constant for use from code.
 */
package id.telkomsel.tbike;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="id.telkomsel.tbike.permission.C2D_MESSAGE";
    }
}
