package com.zenbefen.android.factory.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.util.MixBottomLayoutListener;

/**
 * Base of the detail pages' bottom bars: a style builds its row and reports taps to listener.
 */
public abstract class NewsDetailBottomBaseView extends LinearLayout {

    protected MixBottomLayoutListener listener;

    public NewsDetailBottomBaseView(Context context) {
        super(context);
    }

    public NewsDetailBottomBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsDetailBottomBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Night or day look, from the app's night setting. */
    public abstract void setStyle(boolean isNight);

    public abstract void changeStyle(boolean night);

    public abstract void setCommentNum(String num);

    public void setCallBackListener(MixBottomLayoutListener listener) {
        this.listener = listener;
    }

    /** Hook where a style looks up the views of its row. */
    protected void initView(View view) {
    }

    /** The look over photos starts from the night look. */
    public void initPhotoView() {
        changeStyle(true);
    }

    /** Hook where a style sets the listeners of its row. */
    public void setListeners() {
    }
}
