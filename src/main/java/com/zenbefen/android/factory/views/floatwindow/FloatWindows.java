/*
 * Keeps at most one overlay view attached to the window manager, switching between a small float
 * view and a full-width spread view. A tap on the float view swaps in the spread view,
 * closeSpreadView swaps back, and dismiss removes whatever is attached. shownView is the only
 * record of what is attached, so every swap goes through showView, which removes the current view
 * before adding the next. The spread view is read when the tap happens, so setSpreadView may come
 * after setFloatView.
 */
package com.zenbefen.android.factory.views.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A window over the screen holding either the float view or, after a tap on it, the spread view.
 */
public class FloatWindows {

    private final WindowManager windowManager;
    private View floatView;
    private View spreadView;
    private View shownView;

    public FloatWindows(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setFloatView(View view) {
        floatView = view;
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(spreadView);
            }
        });
    }

    public void setSpreadView(View view) {
        spreadView = view;
    }

    /** Shows the float view, unless a view is already showing. */
    public void show() {
        if (shownView == null) {
            showView(floatView);
        }
    }

    public void closeSpreadView() {
        showView(floatView);
    }

    public void dismiss() {
        if (shownView != null) {
            windowManager.removeView(shownView);
            shownView = null;
        }
    }

    private void showView(View view) {
        // Removing first keeps a single view attached, so the float and spread views never show
        // together.
        dismiss();
        // The float view gets a content-sized window pinned to the right edge and centred
        // vertically; any other view spans the full width at the bottom.
        boolean isFloat = view == floatView;
        // Android O and later require TYPE_APPLICATION_OVERLAY for overlays, and older releases
        // take TYPE_PHONE; FLAG_NOT_FOCUSABLE leaves key input with the window underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                isFloat ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = isFloat ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
        windowManager.addView(view, params);
        shownView = view;
    }
}
