/*
 * Holds this app's custom permission name as a string constant.
 */
package com.evmetia.bodyshapeeditor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evmetia.bodyshapeeditor.permission.C2D_MESSAGE";
    }
}
