/*
 * Holds a custom permission name as a string constant, nested in the permission class so code can
 * refer to it by name.
 */
package com.brilalix.cjb;

public final class Manifest {
    public static final class permission {
        public static final String cjb="getui.permission.GetuiService.com.cenu.cjb";
    }
}
