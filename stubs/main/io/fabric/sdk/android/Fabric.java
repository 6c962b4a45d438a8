/*
 * Stand-in for the Fabric crash-reporting SDK, which no registry here serves. It lets the app
 * start its kits as it does on a device, and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * Starts the given kits; this stand-in has nothing to start and nowhere to report to.
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
