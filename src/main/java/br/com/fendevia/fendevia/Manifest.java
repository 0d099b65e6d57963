/*
 * Holds the app's custom permission name as a constant for code to reference.
 */
package br.com.fendevia.fendevia;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "br.com.fendevia.fendevia.gcm.permission.C2D_MESSAGE";
    }
}
