/*
 * Telemetry stub: track ignores all its arguments and the default value is always zero.
 */
package com.ps.autocoach;

import android.content.Context;

class Telemetry{
    int getDefaultValue(Context context){
        return 0;
    }
    void track(final Context context, final String name, double duration, String update, boolean testMode){
    }
}
