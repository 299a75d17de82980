/*
 * Holds one permission name as a string constant, nested under permission.
 */
package com.BradeVia.ZeeCal;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.BradeVia.ZeeCal.permission.C2D_MESSAGE";
    }
}
