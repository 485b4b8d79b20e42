/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package ru.telmenix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.telmenix.permission.C2D_MESSAGE";
    }
}
