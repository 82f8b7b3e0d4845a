// Stand-in for the crash-reporting kit's Fabric (not served here): it accepts the kits and does
// nothing more.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
