/*
 * Holds one shared PermissionChecker set through setChecker; getInstance returns null until then.
 */
package com.lorvavio.util;

public class PermissionChecker {

    private static PermissionChecker checker;

    public static void setChecker(PermissionChecker chec) {
        checker = chec;
    }

    public static PermissionChecker getInstance() {
        return checker;
    }
}
