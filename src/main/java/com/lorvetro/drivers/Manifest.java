/*
 * Constants naming the two custom permissions declared under this app's package, grouped in a
 * nested permission class.
 */
package com.lorvetro.drivers;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE
                = "com.lorvetro.drivers.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE
                = "com.lorvetro.drivers.permission.MAPS_RECEIVE";
    }
}
