// Stand-in for Fabric (not served): crash reporting and analytics do nothing here, so starting the kits is a no-op.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
