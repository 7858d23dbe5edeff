package com.callevex.replaymstrot.util;

import android.util.Log;

public class Util {

    /**
     * Logs msg at debug level when show is true.
     */
    public static void DebugLog(String tag, String msg, boolean show) {
        if (show) {
            Log.d(tag, msg);
        }
    }
}
