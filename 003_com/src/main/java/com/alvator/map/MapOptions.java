/*
 * Static licence checks for the "Map" feature, each delegating to LicenceUtil with that feature
 * name.
 */
package com.alvator.map;

import com.alvator.arch.licence.LicenceUtil;

public class MapOptions
    {
    public static boolean isLicensed ()
        {
        return LicenceUtil.isLicensed ("Map");
        }
    public static boolean isEditable ()
        {
        return LicenceUtil.isEditable ("Map");
        }
    }
