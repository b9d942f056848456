/*
 * Shows one news item in a web view and handles the page's bottom bar, back button and favourite
 * and font events. onCreate runs the subclass hooks after initModuleData has read the Intent's
 * sign and id and the stored night and favourite flags, registers on the event bus, then requests
 * the detail. The parsed response fills the subclass's HTML template. bean stays null until that
 * response parses, so the comment and share actions check it. showDetail uses detailBottomView and
 * mWebView without null checks, and audio_container too when a video download is added, so they
 * must be set by the time the response arrives.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.NewsDetailBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataConvertUtil;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.DetailJsonUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.MixBottomLayoutListener;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.event.EventBean;
import com.zenbefen.android.factory.util.event.EventUtil;
import com.zenbefen.android.factory.views.BaseActionBar;
import com.zenbefen.android.factory.views.NewsDetailBottomBaseView;
import com.zenbefen.android.factory.views.ObservableWebView;
import com.zenbefen.android.factory.widget.CustomToast;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.Collections;

/**
 * Base of the news detail pages. The start Intent carries the module sign ("sign") and the news id
 * ("id"); the page loads the news from the detail API, shows it in the web view through the
 * page's template, and answers its bottom bar and the favourite/font dialog.
 */
public abstract class NewsDetailBaseActivity extends FragmentActivity implements MixBottomLayoutListener,
        BaseActionBar.OnMenuClickListener, ObservableWebView.OnScrollChangedListener {

    /** The text sizes, in percent, that the font action steps through. */
    private static final int[] TEXT_ZOOMS = {100, 115, 130, 85};

    /**
     * The activity itself, kept for the toasts, requests and navigation done from inner listeners.
     */
    protected Context mContext;
    /**
     * Module sign from the Intent; events are handled only when their sign equals it, and comment
     * links carry it.
     */
    protected String sign;
    /**
     * News id from the Intent's "id" extra; it builds the detail URL and the "favor_" preference
     * key.
     */
    protected String id_2;
    /**
     * The parsed news; null until the detail request succeeds and its response parses.
     */
    protected NewsDetailBean bean;
    /**
     * Favourite state, read from and written back to the "favor_" + id_2 preference.
     */
    protected boolean isFavor;
    /**
     * Night mode from the default preferences, read once in initModuleData and passed to the
     * bottom bar's style in setView.
     */
    protected boolean isNight;
    /**
     * False unless a subclass sets it; a download button is added only when it is true and the
     * news has a video.
     */
    protected boolean needVideoDownload;
    protected NewsDetailBottomBaseView detailBottomView;
    protected BaseActionBar actionBar;
    protected View mEmptySpace;
    /**
     * Receives the video download button that addVideoDownload creates.
     */
    protected AbsoluteLayout audio_container;
    protected ObservableWebView mWebView;
    private SharedPreferences preferences;
    /**
     * Index into TEXT_ZOOMS of the size last applied; it starts at 0.
     */
    private int textZoomIndex;

    /**
     * Layout passed to setContentView before any hook runs.
     */
    protected abstract int getResId();

    /**
     * Asset name of the HTML template holding the {title}, {source}, {time} and {content}
     * placeholders.
     */
    protected abstract String getTemplate();

    /**
     * Runs after initModuleData, so sign, id_2 and the stored flags are already set.
     */
    protected abstract void initView();

    protected abstract void initReadNewsService();

    protected abstract void setFooterLayout();

    /**
     * Runs when the bottom bar reports its favourite action.
     */
    protected abstract void storeOfFooter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the hooks so they can find their views, and the request is sent
        // last, after registering, so the views exist when its response arrives.
        setContentView(getResId());
        initModuleData();
        initView();
        initReadNewsService();
        setFooterLayout();
        EventUtil.getInstance().register(this);
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so that no event reaches a page that is being destroyed.
        EventUtil.getInstance().unregister(this);
        super.onDestroy();
    }

    protected void initModuleData() {
        mContext = this;
        sign = getIntent().getStringExtra("sign");
        id_2 = getIntent().getStringExtra("id");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isNight = preferences.getBoolean("isNight", false);
        // The same key the collect event writes, so the favourite state persists in the
        // preferences.
        isFavor = preferences.getBoolean("favor_" + id_2, false);
    }

    /**
     * Links the action bar's menu clicks to onMenuClick, which finishes the page on BACK.
     */
    protected void initBaseViews() {
        actionBar = (BaseActionBar) findViewById(R.id.action_bar);
        actionBar.setOnMenuClickListener(this);
    }

    /**
     * Needs detailBottomView and mWebView already found; it wires the bottom bar's callbacks and
     * style and the web view's scroll reports to this page.
     */
    protected void setView() {
        detailBottomView.setCallBackListener(this);
        detailBottomView.setStyle(isNight);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setOnScrollChangedListener(this);
    }

    private void loadDetail() {
        // An empty or missing id shows a toast and sends no request.
        if (Util.isEmpty(id_2)) {
            CustomToast.showToast(mContext, "没有找到这条新闻", 0);
            return;
        }
        // Built as API host + configured detail path + "&id=" + id; id 42 appends "&id=42".
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/detail_url") + "&id=" + id_2;
        DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // A response that is not JSON of the bean's type gives null, which shows the same
                // failure toast as a request error.
                bean = DetailJsonUtil.getNewsDetailContent(response);
                if (bean == null) {
                    CustomToast.showToast(mContext, "新闻加载失败", 0);
                } else {
                    showDetail();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                CustomToast.showToast(mContext, "新闻加载失败：" + error, 0);
            }
        });
    }

    private void showDetail() {
        String time = "";
        try {
            // publish_time is in seconds, which timestampToLong multiplies by 1000 before
            // formatting; a null or non-numeric value throws and leaves the time empty.
            time = DataConvertUtil.timestampToString(DataConvertUtil.timestampToLong(bean.getPublish_time()), "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            // no time is shown for a missing or unreadable one
        }
        String html;
        try {
            // A template that cannot be read stops the page with the failure toast.
            html = Util.readAsset(mContext, getTemplate());
        } catch (Exception e) {
            CustomToast.showToast(mContext, "新闻加载失败", 0);
            return;
        }
        // text() turns null fields into "" because String.replace throws on a null replacement.
        html = html.replace("{title}", text(bean.getTitle())).replace("{source}", text(bean.getSource()))
                .replace("{time}", time).replace("{content}", text(bean.getContent()));
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // The count goes to the bottom bar as the text the API gave.
        detailBottomView.setCommentNum(bean.getComment_num());
        if (needVideoDownload && !Util.isEmpty(bean.getVideo())) {
            addVideoDownload(bean.getVideo());
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** Offers the news video's download, saved under NewsDetailVideo in external storage. */
    private void addVideoDownload(final String video) {
        final TextView download = new TextView(mContext);
        download.setText("下载视频");
        download.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                // Saved under NewsDetailVideo with the URL's last path segment as the file name,
                // so a path ending in /v/clip.mp4 saves clip.mp4.
                String dir = new File(Environment.getExternalStorageDirectory(), "NewsDetailVideo").getPath();
                DataRequestUtil.getInstance(mContext).downLoad(video, dir, Uri.parse(video).getLastPathSegment(),
                        new DataRequestUtil.FileResponseListener() {
                            @Override
                            public void successResponse(File file) {
                                download.setText("视频已保存");
                            }
                        }, new DataRequestUtil.ErrorResponseListener() {
                            @Override
                            public void errorResponse(String error) {
                                download.setText("视频下载失败");
                            }
                        }, new DataRequestUtil.ProgressResponseListener() {
                            @Override
                            public void progressResponse(int percent) {
                                // Progress shows as percent text until the success or failure text
                                // replaces it.
                                download.setText(percent + "%");
                            }
                        });
            }
        });
        audio_container.addView(download);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBean eventBean) {
        // An event counts only when both sign and action match. Each collect event flips the flag,
        // so a repeated event undoes the one before it.
        if (EventUtil.isEvent(eventBean, sign, "share_action_collect")) {
            isFavor = !isFavor;
            preferences.edit().putBoolean("favor_" + id_2, isFavor).apply();
            CustomToast.showToast(mContext, isFavor ? "收藏成功" : "已取消收藏", 0);
        } else if (EventUtil.isEvent(eventBean, sign, "share_action_change_font")) {
            // Cycles 100, 115, 130, 85, then back to 100: from index 0 the first press gives index
            // 1 and 115%, and the fourth wraps to index 0 and 100%.
            textZoomIndex = (textZoomIndex + 1) % TEXT_ZOOMS.length;
            mWebView.getSettings().setTextZoom(TEXT_ZOOMS[textZoomIndex]);
        }
    }

    @Override
    public void onMenuClick(int mid, View v) {
        if (mid == BaseActionBar.BACK) {
            finish();
        }
    }

    /** The bottom bar hides while the page scrolls down and comes back when it scrolls up. */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // t above oldt means the page moved down, so the bar hides; any other change, a horizontal
        // one included, shows it.
        Util.setVisibility(detailBottomView, t > oldt ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCommentAction() {
        goComment("write");
    }

    @Override
    public void goCommentList() {
        goComment("list");
    }

    private void goComment(String action) {
        Go2Util.goTo(mContext, Go2Util.join(sign, "ModComment", Collections.singletonMap("action", action)),
                bean == null ? "" : bean.getTitle(), id_2, null);
    }

    @Override
    public void onFaverAction() {
        storeOfFooter();
    }

    @Override
    public void onShareAction() {
        // Nothing is shared before the news has loaded.
        if (bean == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, bean.getTitle());
        // The text is the title, a space and the link; a null link leaves only the title and the
        // space.
        intent.putExtra(Intent.EXTRA_TEXT, bean.getTitle() + " " + text(bean.getLink()));
        startActivity(Intent.createChooser(intent, "分享"));
    }
}
