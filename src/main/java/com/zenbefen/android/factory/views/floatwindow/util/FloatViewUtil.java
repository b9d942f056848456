package com.zenbefen.android.factory.views.floatwindow.util;

import android.content.Context;
import android.content.Intent;

public class FloatViewUtil {

    /** Broadcast on which the app's other float players close themselves and their services. */
    public static final String ACTION_CLOSE_FLOAT_VIEW = "com.zenbefen.android.factory.CLOSE_FLOAT_VIEW";

    /** Asks the other float players to close; the read-news window does not listen to it. */
    public static void closeFloatViewAndSerivce(Context context) {
        context.sendBroadcast(new Intent(ACTION_CLOSE_FLOAT_VIEW).setPackage(context.getPackageName()));
    }
}
