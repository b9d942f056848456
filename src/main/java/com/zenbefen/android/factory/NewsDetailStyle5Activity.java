/*
 * Shows one news article in a web view built from the "newspage.html" template, and adds listen
 * and download icons to the action bar. All reading-service work goes through ReflectUtil calls on
 * the class named in mReflectServices_Path: binding, asking whether this article (id_2) is being
 * read, checking for a speech file, and starting playback or download. readNewsStyle, read from
 * configuration in initReadNewsService, decides which icons setFooterLayout adds, so it must be
 * set before the footer is built. EventBus events from ReadNewsService later change the icon held
 * in img.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.factory.modnewsdetailstyle5.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.ReflectUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.event.EventBean;
import com.zenbefen.android.factory.util.event.EventUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.view.FavorAndFontPopWindow;
import com.zenbefen.android.factory.view.NewsDetailBottomStyle5;
import com.zenbefen.android.factory.views.BaseActionBar;
import com.zenbefen.android.factory.views.ObservableWebView;
import com.zenbefen.android.factory.widget.CustomToast;

/**
 * 新闻子模块样式5
 * */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "InflateParams", "HandlerLeak" })
public class NewsDetailStyle5Activity extends NewsDetailBaseActivity implements ObservableWebView.OnScrollChangedListener {

    // A value of 1 gives a single header-style listen icon (MENU_8). Any other value, including
    // the default 0 before initReadNewsService runs, gives the footer-style read icon plus a
    // download icon.
    private int readNewsStyle;
    private final int MENU_6 = 6;
    public ImageView img;// 启动语音的按钮
    public ImageView img_download;// 下载按钮
    // Holds the last result of mCidEqualId. It is only assigned in the non-1 branch of
    // setFooterLayout, and a null result counts as "not reading".
    public Object mFlages;
    private final int MENU_6_DOWNLOAD = 7;// 下载功能
    private final int MENU_8=8;// 启动语音的按钮

    private FavorAndFontPopWindow favorAndFontPopWindow;

    // Every reflective call below names a method of this class and passes a Class array of
    // parameter types, followed by arguments in the same order.
    private String mReflectServices_Path = "com.zenbefen.android.factory.utils.ReflectServices";// 与读新闻有关的一切交互

    // A new popup is built on each call and shown with the current favourite and night-mode state.
    protected void storeOfFooter() {
        favorAndFontPopWindow = new FavorAndFontPopWindow(sign, mContext);
        favorAndFontPopWindow.show(isFavor, true, isNight);
    }
    
    protected void initReadNewsService() {
		// If the key is missing, "2" is used, so the footer style is the default.
		readNewsStyle = ConvertUtils.toInt(ConfigureUtils.getMultiValue(
        		ConfigureUtils.config_map, "attrs/readNewsStyle", "2"));//1是有标题栏的听新闻样式，2没有。
        
       // The service is bound with the resolved style and the page sign; the icon choices below
       // depend on this style.
       ReflectUtil.invoke(mReflectServices_Path, "BindSercice",new Class[] {Context.class,int.class,String.class},mContext,readNewsStyle,sign);
	}

	@Override
	protected int getResId() {
		return R.layout.news_detail_layout_style5;
	}

	protected String getTemplate() {
		return "newspage.html";
	}

	@Override
	protected void initModuleData() {
		// The base setup runs first, then video download is switched on for this style.
		super.initModuleData();
		/** 开启视频下载 */
		needVideoDownload=true;
	}



	@Override
	protected void setFooterLayout() {
		if (readNewsStyle ==1) {
			setHeaderLayout();
		} else {
			// The comment counter starts at "0" and is made visible.
			TextView comment_num = (TextView) detailBottomView.findViewById(R.id.comment_num);
			comment_num.setText("0");
			Util.setVisibility(comment_num, View.VISIBLE);
	        img = new ImageView(mContext);
			img.setPadding(0, Util.toDip(10), Util.toDip(10),
					Util.toDip(10));
	         // A true result means the service is reading article id_2 now, so the active icon is
	         // shown; false or null shows the idle icon.
	         mFlages=ReflectUtil.invoke(mReflectServices_Path, "mCidEqualId", new Class[]{String.class},id_2);
			if (mFlages != null && (Boolean) mFlages) {
				ThemeUtil.setImageResource(mContext, img, R.drawable.reading_read);
			} else {
				ThemeUtil.setImageResource(mContext, img, R.drawable.reading_no);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, Util.toDip(40));
			img.setLayoutParams(lp);
			actionBar.addMenu(MENU_6, img, false);

			// 下载功能
			img_download = new ImageView(mContext);
			img_download.setPadding(0, Util.toDip(10), Util.toDip(10),
					Util.toDip(10));

			ThemeUtil.setImageResource(mContext, img_download, R.drawable.news_style5_download);
			// The download icon is a fixed 40x40 dp; the read icon above only fixes its height.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.toDip(40), Util.toDip(40));
			img_download.setLayoutParams(layoutParams);
			actionBar.addMenu(MENU_6_DOWNLOAD, img_download, false);
		}

	}

	private void setHeaderLayout() {
		img = new ImageView(mContext);
		// Unlike the footer icons, this one has no right padding and is 44 dp high.
		img.setPadding(0, Util.toDip(10), Util.toDip(0), Util.toDip(10));
		if (ReflectUtil.invoke(mReflectServices_Path, "mCidEqualId", new Class[]{String.class},id_2)!=null&&(Boolean) ReflectUtil.invoke(mReflectServices_Path, "mCidEqualId", new Class[]{String.class},id_2)) {
			ThemeUtil.setImageResource(mContext, img, R.drawable.news_detail_listening);
		} else {
			ThemeUtil.setImageResource(mContext, img, R.drawable.news_detail_listen);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, Util.toDip(44));
		img.setLayoutParams(lp);
		actionBar.addMenu(MENU_8, img, false);
	}

	// Both events write to img, so the icon must already exist from setFooterLayout. "finsh_state"
	// always resets to the idle icon of the current style, while "refrash_icon" asks the service
	// again.
	public void onEventMainThread(EventBean eventBean) {
		super.onEventMainThread(eventBean);
		if (EventUtil.isEvent(eventBean, "ReadNewsService", "finsh_state")) {
			ThemeUtil.setImageResource(
					mContext,
					img,
					readNewsStyle==1 ? R.drawable.news_detail_listen
							: R.drawable.reading_no);
		} else if (EventUtil.isEvent(eventBean, "ReadNewsService",
				"refrash_icon")) {
			if (ReflectUtil.invoke(mReflectServices_Path, "mCidEqualId", new Class[]{String.class},id_2)!=null&&(Boolean) ReflectUtil.invoke(mReflectServices_Path, "mCidEqualId", new Class[]{String.class},id_2)) {
				ThemeUtil.setImageResource(
						mContext,
						img,
						readNewsStyle==1 ? R.drawable.news_detail_listening
								: R.drawable.reading_read);
			} else {
				ThemeUtil.setImageResource(mContext, img,
						readNewsStyle==1 ? R.drawable.news_detail_listen : R.drawable.reading_no);
			}
		}
	}


	@Override
	public void onMenuClick(int mid, View v) {
		// BACK closes the page. MENU_8 (style 1) and MENU_6 (other styles) both start reading, each
		// with the active icon of its own style; MENU_6_DOWNLOAD saves the news audio.
		switch (mid) {
		case BaseActionBar.BACK:
			finish();
			break;
		case MENU_8:
			setReadContent(R.drawable.news_detail_listening);
			break;
		case MENU_6:
			setReadContent(R.drawable.reading_read);
			break;
		case MENU_6_DOWNLOAD:
			// The empty Class array means DownLoadFile is called with no arguments.
			ReflectUtil.invoke(mReflectServices_Path, "DownLoadFile", new Class[]{});
			break;
		}
	}

	// If ExitsSpeechFile returns false, only the speech-download dialog opens and the icon stays
	// as it is. If it returns true or null, RidImg is shown; then either a toast is shown (this
	// article is already being read) or reading of id_2 in its column starts.
	private void setReadContent(int RidImg) {
		 if(ReflectUtil.invoke(mReflectServices_Path, "ExitsSpeechFile", new Class[]{})!=null&&(!(Boolean) ReflectUtil.invoke(mReflectServices_Path, "ExitsSpeechFile", new Class[]{}))){
				ReflectUtil.invoke(mReflectServices_Path, "InitDownLoadSpeechDialog", new Class[]{FragmentManager.class},getSupportFragmentManager());
		   }else{
		       ThemeUtil.setImageResource(mContext, img, RidImg);
			   if (ReflectUtil.invoke(mReflectServices_Path, "mCidEqualId", new Class[]{String.class},id_2)!=null&&(Boolean) ReflectUtil.invoke(mReflectServices_Path, "mCidEqualId", new Class[]{String.class},id_2)) {
			    	// The toast says the current news is already being read.
			    	CustomToast.showToast(mContext, "当前新闻正在读", Toast.LENGTH_SHORT);
			    } else {
			    	ReflectUtil.invoke(mReflectServices_Path, "InitDataByIdView", new Class[]{String.class,String.class},id_2,bean.getColumn_id());
			    }
		   }
	}

	
	@Override
	protected void initView() {
		// setView runs last, once the web view and the bottom view fields have been assigned.
		initBaseViews();
		mEmptySpace=findViewById(R.id.empty_space);
		audio_container = (AbsoluteLayout) findViewById(R.id.audio_container);
		mWebView = (ObservableWebView) findViewById(R.id.webView);
		detailBottomView = (NewsDetailBottomStyle5) findViewById(R.id.detail_bottom_layout5);
		setView();
	}

}
