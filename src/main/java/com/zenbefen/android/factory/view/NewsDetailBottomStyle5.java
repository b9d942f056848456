/*
 * Builds the bottom bar of a news detail page. The bar is a one-pixel divider above an inflated
 * row holding a comment entry box, a comment count, a more button and a share button. Every
 * constructor runs init, which adds both views, finds the children, styles the comment box and
 * wires the clicks. Each click goes to the MixBottomLayoutListener set through
 * setCallBackListener, and clicks do nothing while that listener is null. changeStyle and
 * initPhotoView recolour the same divider, row, hint text and comment box for day, night and photo
 * display.
 */
package com.zenbefen.android.factory.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modnewsdetailstyle5.R;
import com.zenbefen.android.factory.util.MixBottomLayoutListener;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.views.NewsDetailBottomBaseView;

public class NewsDetailBottomStyle5 extends NewsDetailBottomBaseView {
    private Context context;
    private LinearLayout comment_create_layout, comment_list_layout;
    private ImageView comment_left_img, news_bottom_pop_more, news_bottom_pop_share;
    private TextView comment_num, comment_style5_text;
    private View view, line;

    public NewsDetailBottomStyle5(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void setStyle(boolean isNight) {
        changeStyle(isNight);
    }

    public NewsDetailBottomStyle5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NewsDetailBottomStyle5(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        line = new View(context);
        line.setBackgroundColor(0xFFD9D9D9);
        // A height of 1 is in raw pixels, unlike the row below, whose height goes through
        // Util.toDip.
        LinearLayout.LayoutParams line_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        line.setLayoutParams(line_lp);
        addView(line);
        view = LayoutInflater.from(context).inflate(R.layout.news_detail_bottom_style5, null);
        LinearLayout.LayoutParams view_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.toDip(50));
        view.setLayoutParams(view_lp);
        // initView must run before the stroke background and setListeners, since both use the
        // child views it assigns.
        initView(view);
        // Uses the same grey stroke and radius as the day branch of changeStyle, matching the day
        // divider colour set above, so a new bar starts in day styling.
        ThemeUtil.setStrokeBg(comment_create_layout, Color.parseColor("#dcdcdc"), Util.toDip(17f));
        setBackgroundColor(0xfbfbfb);
        addView(view);
        setListeners();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        comment_create_layout = (LinearLayout) view.findViewById(R.id.comment_create_layout);
        comment_list_layout = (LinearLayout) view.findViewById(R.id.comment_list_layout);
        comment_num = (TextView) view.findViewById(R.id.comment_num);
        comment_left_img = (ImageView) view.findViewById(R.id.comment_left_img);
        comment_style5_text = (TextView) view.findViewById(R.id.comment_style5_text);
        news_bottom_pop_more = (ImageView) view.findViewById(R.id.news_bottom_pop_more);
        news_bottom_pop_share = (ImageView) view.findViewById(R.id.news_bottom_pop_share);
    }

    @Override
    public void initPhotoView() {
        super.initPhotoView();
        // Photo mode uses the night colours for the row, divider and hint text.
        view.setBackgroundColor(0xFF030303);
        line.setBackgroundColor(0xFF030303);
        comment_create_layout.setBackgroundResource(R.drawable.round_detail_bottom_background_black);
        comment_style5_text.setTextColor(0xFF666666);
        // Applied after the drawable resource, which mirrors the night branch of changeStyle for
        // the comment box.
        ThemeUtil.setSolideBg(comment_create_layout, Color.parseColor("#222222"), Util.toDip(17f));
    }

    @Override
    public void changeStyle(boolean night) {
        // true gives a near-black row and divider with a filled dark comment box; false restores
        // the light row, grey divider and outlined box.
        if (night) {
            view.setBackgroundColor(0xFF030303);
            line.setBackgroundColor(0xFF030303);
            comment_style5_text.setTextColor(0xFF666666);
            ThemeUtil.setSolideBg(comment_create_layout, Color.parseColor("#222222"), Util.toDip(17f));
        } else {
            line.setBackgroundColor(0xFFD9D9D9);
            view.setBackgroundColor(0xFFF4F4F4);
            comment_style5_text.setTextColor(0xFF999999);
            ThemeUtil.setStrokeBg(comment_create_layout, Color.parseColor("#dcdcdc"), Util.toDip(17f));
        }
    }

    @Override
    public void setListeners() {
        super.setListeners();
        comment_create_layout.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // listener is inherited from NewsDetailBottomBaseView and set by
                // setCallBackListener; a click before it is set is dropped.
                if(NewsDetailBottomStyle5.this.listener != null){
                    listener.onCommentAction();
                }
            }
        });
        comment_list_layout.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                if(NewsDetailBottomStyle5.this.listener != null){
                    listener.goCommentList();
                }
            }
        });
        news_bottom_pop_more.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                if(NewsDetailBottomStyle5.this.listener != null){
                    // The more button reports through onFaverAction; there is no separate callback
                    // for more.
                    listener.onFaverAction();
                }
            }
        });
        news_bottom_pop_share.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                if(NewsDetailBottomStyle5.this.listener != null){
                    listener.onShareAction();
                }
            }
        });
    }

    @Override
    public void setCallBackListener(MixBottomLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void setCommentNum(String num) {
        // A null or empty count leaves the current text and visibility as they are, so an earlier
        // count stays on screen.
        if(!TextUtils.isEmpty(num)){
            Util.setVisibility(comment_num,View.VISIBLE);
            comment_num.setText(num);
        }
    }
}
