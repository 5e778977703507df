/*
 * Declares one permission name constant, built from the package name with a C2D_MESSAGE suffix.
 */
package com.fenvinix.loa1_all.zhtw.normal.pro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fenvinix.loa1_all.zhtw.normal.pro.permission.C2D_MESSAGE";
    }
}
