package com.zenbefen.android.factory.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;

/**
 * The page's title bar: a back button, reported as menu id -2, and the menus added on the right.
 * Each menu view takes its menu id as its view id.
 */
public class BaseActionBar extends LinearLayout {

    public interface OnMenuClickListener {
        void onMenuClick(int id, View v);
    }

    public static final int BACK = -2;

    private final LinearLayout menuLayout;
    private OnMenuClickListener onMenuClickListener;

    public BaseActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFAFAFA);
        TextView back = new TextView(context);
        back.setText("返回");
        back.setTextColor(0xFF333333);
        back.setPadding(24, 0, 24, 0);
        addView(back);
        bind(BACK, back);
        addView(new View(context), new LayoutParams(0, 1, 1f));
        menuLayout = new LinearLayout(context);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(menuLayout);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.onMenuClickListener = listener;
    }

    /** Adds a menu after the others, or before them when atStart. */
    public void addMenu(int id, View view, boolean atStart) {
        menuLayout.addView(view, atStart ? 0 : menuLayout.getChildCount());
        bind(id, view);
    }

    private void bind(final int id, View view) {
        view.setId(id);
        view.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                if (onMenuClickListener != null) {
                    onMenuClickListener.onMenuClick(id, v);
                }
            }
        });
    }
}
