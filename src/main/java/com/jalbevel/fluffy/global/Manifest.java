/*
 * Declares one permission name string, C2D_MESSAGE, under this package's namespace.
 */
package com.jalbevel.fluffy.global;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.jalbevel.fluffy.global.permission.C2D_MESSAGE";
    }
}
