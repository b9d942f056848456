/*
 * Checks whether the phone-state permission is already granted.
 */
package com.zenbefen.android.factory.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    /** Whether the app may read the phone state. */
    public static boolean Phone(Context context) {
        // True only when READ_PHONE_STATE is granted at call time; it never asks the user for it.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
