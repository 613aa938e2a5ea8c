/*
 * Holds a permission name as a nested constant, reachable as Manifest.permission.MAPS_RECEIVE.
 */
package com.evdetro.markersoft;

/**
* Permissions for this application.
*/

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="your.application.package.permission.MAPS_RECEIVE";
    }
}
