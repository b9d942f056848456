/*
 * Shows a standard Android toast with the given text and duration.
 */
package com.zenbefen.android.factory.widget;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
