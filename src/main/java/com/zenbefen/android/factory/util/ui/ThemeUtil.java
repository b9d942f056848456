/*
 * Sets image drawables and builds rounded backgrounds, either outlined or filled, for views.
 */
package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.factory.util.Util;

public class ThemeUtil {

    public static void setImageResource(Context context, ImageView imageView, int resId) {
        imageView.setImageDrawable(ContextCompat.getDrawable(context, resId));
    }

    /** A rounded background with a one-dip outline of the color. */
    public static void setStrokeBg(View view, int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        // The radius is used in pixels as given, with no dip conversion.
        drawable.setCornerRadius(radius);
        // The outline is one dip wide, e.g. 2 pixels at density 1.5.
        drawable.setStroke(Util.toDip(1), color);
        // Each call creates a new drawable that replaces the view's background.
        view.setBackground(drawable);
    }

    /** A rounded background filled with the color. */
    public static void setSolideBg(View view, int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        view.setBackground(drawable);
    }
}
