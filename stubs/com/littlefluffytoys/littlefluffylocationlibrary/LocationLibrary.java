/*
 * Plain stand-in for the Little Fluffy Location Library (a device's location service), which no
 * registry serves. It lets App start; nothing in the app reads a location.
 */
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;

public class LocationLibrary {

    /**
     * Empty here; the library's own call schedules periodic location updates.
     */
    public static void initialiseLibrary(Context context, String broadcastPrefix) {
    }

    public static void forceLocationUpdate(Context context) {
    }
}
