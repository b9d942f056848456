/*
 * Checks the news page end to end against the stub news server, using StartNews to open the page,
 * tap views and let time pass. Each test starts the server first and closes the page afterwards,
 * so each opens its own page. openLoaded and tap are public because DownloadsTest opens and drives
 * the page through them. text reads views from the most recent dialog, where the favourite and
 * font controls appear after tapping news_bottom_pop_more.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.zenbefen.android.factory.view.NewsDetailBottomStyle5;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The news page, its bottom bar and the favourite/font dialog. */
@RunWith(RobolectricTestRunner.class)
public class NewsPageTest {

    @Before
    public void setUp() throws Exception {
        NewsServer.start();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test never finds the earlier page still open.
        StartNews.close();
    }

    public static NewsDetailStyle5Activity openLoaded(String id) throws Exception {
        final NewsDetailStyle5Activity page = StartNews.open("news", id);
        // Fails when the page has no news bean after ten seconds of waiting.
        assertTrue(StartNews.settle(() -> page.bean != null));
        return page;
    }

    public static void tap(String name) throws Exception {
        assertTrue(name, StartNews.tap(name));
        // settle(0) moves app time on by one second without waiting in real time.
        StartNews.settle(0);
    }

    private static TextView text(int id) throws Exception {
        // Reads from the latest dialog even once it is dismissed, so a test may read it after
        // closing it.
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void opensTheNewsOfItsIdAndBackClosesIt() throws Exception {
        NewsDetailStyle5Activity page = openLoaded("102");
        String html = shadowOf(page.mWebView).getLastLoadDataWithBaseURL().data;
        // The expected title, column and body are those the stub server serves for news 102.
        assertTrue(html.contains("<h1>地铁三号线下月通车</h1>"));
        assertTrue(html.contains("交通频道") && html.contains("全线设站十五座"));
        assertEquals("3", ((TextView) page.findViewById(R.id.comment_num)).getText().toString());
        // 6 and 7 are the ids of the two menus added to the action bar; -2 is its back button.
        assertTrue(page.findViewById(6).isShown() && page.findViewById(7).isShown());
        tap("-2");
        assertTrue(page.isFinishing());
    }

    @Test
    public void aMissingIdOrAServerErrorLeavesThePageOpenWithAMessage() throws Exception {
        // With no id the message appears at once, with no request awaited.
        StartNews.open("news", null);
        assertEquals("没有找到这条新闻", ShadowToast.getTextOfLatestToast());
        StartNews.close();
        NewsDetailStyle5Activity page = StartNews.open("news", "999");
        // Waits for the asynchronous error toast; String.valueOf turns a missing toast into
        // "null", so the check returns false instead of throwing.
        assertTrue(StartNews.settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("404")));
        assertFalse(page.isFinishing());
        assertNull(page.bean);
    }

    @Test
    public void theNewsVideoIsOfferedAndSaved() throws Exception {
        final NewsDetailStyle5Activity page = openLoaded("102");
        tap("下载视频");
        // The first child of audio_container shows the saving state and reads 视频已保存 once the video
        // is written.
        assertTrue(StartNews.settle(() -> "视频已保存".equals(((TextView) page.audio_container.getChildAt(0)).getText())));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "NewsDetailVideo/news.mp4").isFile());
    }

    @Test
    public void theBarReachesCommentsAndShare() throws Exception {
        openLoaded("101");
        tap("comment_create_layout");
        // Started intents are read in the order they were started, so each tap's intent is read
        // straight after the tap.
        Intent comment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("module://ModComment?sign=news&action=write", comment.getDataString());
        assertEquals("101", comment.getStringExtra("id"));
        tap("comment_list_layout");
        assertEquals("module://ModComment?sign=news&action=list",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        tap("news_bottom_pop_share");
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a space, then the news page URL on the server.
        assertEquals("城市公园春季花展开幕 " + NewsServer.base() + "news/101.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRepeatedTapIsDropped() throws Exception {
        openLoaded("101");
        // StartNews.tap without settle puts both taps in the same instant; the checks below expect
        // exactly one started screen.
        StartNews.tap("comment_list_layout");
        StartNews.tap("comment_list_layout");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void favouriteTogglesTwiceAndIsKeptForTheNews() throws Exception {
        openLoaded("101");
        tap("news_bottom_pop_more");
        assertEquals("收藏", text(R.id.news_favor_txt).getText().toString());
        tap("news_favor_icon");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Toggling favourite closes the dialog, so it is reopened before the next check.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap("news_bottom_pop_more");
        assertEquals("取消收藏", text(R.id.news_favor_txt).getText().toString());
        assertEquals(R.drawable.sharestyle5_collection_selected, shadowOf(((android.widget.ImageView)
                ShadowDialog.getLatestDialog().findViewById(R.id.news_favor_icon)).getDrawable()).getCreatedFromResId());
        // Reopening news 101 after closing the page shows that the favourite outlasts the page.
        StartNews.close();
        NewsDetailStyle5Activity again = openLoaded("101");
        assertTrue(again.isFavor);
        tap("news_bottom_pop_more");
        tap("news_favor_icon");
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFavor);
    }

    @Test
    public void fontStepsTheTextSizeAndCancelCloses() throws Exception {
        NewsDetailStyle5Activity page = openLoaded("101");
        tap("news_bottom_pop_more");
        tap("news_font_icon");
        // One font tap takes the text zoom from 100 to 115.
        assertEquals(115, page.mWebView.getSettings().getTextZoom());
        tap("news_bottom_pop_more");
        tap("menu_button_cancel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancel closes the dialog and leaves the zoom where it was.
        assertEquals(115, page.mWebView.getSettings().getTextZoom());
    }

    @Test
    public void nightDayAndPhotoLooksAndAnEmptyCommentCount() throws Exception {
        // commit writes synchronously, so the page reads night mode when it opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isNight", true).commit();
        NewsDetailStyle5Activity page = openLoaded("103");
        NewsDetailBottomStyle5 bar = (NewsDetailBottomStyle5) page.detailBottomView;
        TextView hint = (TextView) bar.findViewById(R.id.comment_style5_text);
        // Night hint text is 0xFF666666, and setStyle(false) gives the day 0xFF999999.
        assertEquals(0xFF666666, hint.getCurrentTextColor());
        bar.setStyle(false);
        assertEquals(0xFF999999, hint.getCurrentTextColor());
        bar.initPhotoView();
        // initPhotoView applies the night look, seen on the bar's second child background.
        assertEquals(0xFF030303, ((ColorDrawable) bar.getChildAt(1).getBackground()).getColor());
        // News 103's comment count shows as 0.
        assertEquals("0", ((TextView) bar.findViewById(R.id.comment_num)).getText().toString());
    }
}
