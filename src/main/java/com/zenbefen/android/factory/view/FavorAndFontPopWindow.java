/*
 * Shows a bottom dialog with font, favourite and cancel buttons for a news detail page. The
 * constructor inflates the view and builds the dialog. show stores the favourite, font and night
 * flags, rebuilds both view and dialog when an earlier click left dialog null, shows the dialog
 * and then styles the view from the flags. The font and favourite buttons post an event tagged
 * with sign through EventUtil and then close the dialog, so the action is handled by whatever
 * receives that event.
 */
package com.zenbefen.android.factory.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modnewsdetailstyle5.R;
import com.zenbefen.android.factory.util.event.EventUtil;
import com.zenbefen.android.factory.variable.Variable;

public class FavorAndFontPopWindow {

    private String sign;
    private ImageView news_font_icon, news_favor_icon;
    private TextView menu_button_cancel, news_favor_txt, news_font_text;
    private View childView;
    private Dialog dialog;
    private Context mContext;
    private boolean isShowFont;         //是否展示字体
    private boolean isFavor;            //文章是否已经被收藏
    private boolean isNightMode;
    public FavorAndFontPopWindow(String sign, Context context) {
        this.mContext = context;
        this.sign = sign;
        initChildView();
        initPop();
    }

    private void initChildView(){
        childView = LayoutInflater.from(mContext).inflate(R.layout.favor_font_view, null);
        news_font_icon = (ImageView) childView.findViewById(R.id.news_font_icon);
        news_favor_icon = (ImageView) childView.findViewById(R.id.news_favor_icon);
        menu_button_cancel = (TextView) childView.findViewById(R.id.menu_button_cancel);
        news_favor_txt = (TextView) childView.findViewById(R.id.news_favor_txt);
        news_font_text = (TextView) childView.findViewById(R.id.news_font_text);
        news_font_icon.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                // Dismissing and nulling dialog here makes the next show inflate a fresh view and
                // build a fresh dialog.
                EventUtil.getInstance().post(sign, "share_action_change_font", "");
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        news_favor_icon.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                EventUtil.getInstance().post(sign, "share_action_collect", "");
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        menu_button_cancel.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    private void addCollectionState() {
        // isFavor picks the selected icon and the cancel-collection label; otherwise the plain
        // icon and the collect label are used.
        if(isFavor){
            news_favor_icon.setImageResource(R.drawable.sharestyle5_collection_selected);
            news_favor_txt.setText(R.string.share_function_cancel_collection);
        }else{
            news_favor_icon.setImageResource(R.drawable.sharestyle5_collection);
            news_favor_txt.setText(R.string.share_function_collect);
        }
        if (isShowFont) {
            news_font_icon.setVisibility(View.VISIBLE);
            news_font_text.setVisibility(View.VISIBLE);
        } else {
            news_font_icon.setVisibility(View.GONE);
            news_font_text.setVisibility(View.GONE);
        }
        // Only night mode sets a colour here; in other cases the view keeps the background it
        // already has.
        if (isNightMode){
            childView.setBackgroundColor(0xFF333333);
        }
    }

    private void initPop() {
        dialog = new Dialog(mContext, R.style.MyDialogStyle);
        dialog.setContentView(childView);
        // Not cancelable, so the back key and taps outside do not close it; in this class only the
        // three button handlers dismiss it.
        dialog.setCancelable(false);
        Window mWindow = dialog.getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
        // The width comes from Variable.WIDTH, and the window is pinned to the bottom with a slide
        // animation style.
        layoutParams.width = Variable.WIDTH;
        mWindow.setAttributes(layoutParams);
        mWindow.setWindowAnimations(R.style.AnimBottom);
    }

    public void show(boolean isFavor,boolean isShowFont,boolean isNightMode){
        this.isFavor = isFavor;
        this.isShowFont = isShowFont;
        this.isNightMode = isNightMode;
        if (dialog == null) {
            initChildView();
            initPop();
        }
        dialog.show();
        // Styling runs after show and uses the flags just stored.
        addCollectionState();
    }
}
