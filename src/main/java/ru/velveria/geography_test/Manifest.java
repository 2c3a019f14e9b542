/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package ru.velveria.geography_test;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.velveria.geography_test.permission.C2D_MESSAGE";
    }
}
