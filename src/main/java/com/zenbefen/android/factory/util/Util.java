/*
 * Small static helpers for views, dip sizes, text checks, the app database and asset reading.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.factory.base.BaseApplication;

import net.tsz.afinal.FinalDb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

    /**
     * A null view is ignored instead of throwing.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static int toDip(int dip) {
        return toDip((float) dip);
    }

    /** Device pixels for the given dip value. */
    public static int toDip(float dip) {
        // Uses the system display density and adds 0.5 to round: 1 dip at density 1.5 gives 1.5 +
        // 0.5 = 2.0, so 2 pixels.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** The app's database. */
    public static FinalDb getFinalDb() {
        // Needs BaseApplication.onCreate to have run, since getInstance returns the instance set
        // there.
        return BaseApplication.getInstance().getFinalDb();
    }

    /** The whole text of an asset file. */
    public static String readAsset(Context context, String name) throws IOException {
        // open throws IOException for a missing asset, which reaches the caller.
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The whole byte stream is decoded at once, so multi-byte UTF-8 characters split
            // across 4096-byte reads stay whole.
            return out.toString("UTF-8");
        } finally {
            // Closed in finally, so the stream is released on failure too.
            in.close();
        }
    }
}
