/*
 * Exposes the C2D_MESSAGE permission name as a string constant for code.
 */
package com.obvelia.roster;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.obvelia.roster.permission.C2D_MESSAGE";
    }

}
