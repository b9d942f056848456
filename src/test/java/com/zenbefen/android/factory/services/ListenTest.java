/*
 * Drives the news reader end to end under Robolectric: each test opens a loaded detail page, taps
 * a menu item to start listening, then checks the speech log, icons, float window, toasts and the
 * static ReadNewsService flags. SpeechSynthesizer logs each spoken bag as "id: text" under its
 * tag, so spoken() counting those lines is how reading progress is seen, and StartNews.settle
 * polls a condition for every asynchronous step. setUp resets the static flags and the
 * tts.ms_per_char pacing before each test, and tearDown closes the reader and restores
 * readNewsStyle, because both outlive a single test.
 */
package com.zenbefen.android.factory.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenbefen.android.factory.NewsPageTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.BDTTsDialogStyleOneActivity;
import com.zenbefen.android.factory.BDTTsDialogStyleTwoActivity;
import com.zenbefen.android.factory.NewsDetailStyle5Activity;
import com.zenbefen.android.factory.NewsPageTest;
import com.zenbefen.android.factory.StartNews;
import com.zenbefen.android.factory.compbaiduspeech.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ReflectUtil;
import com.zenbefen.android.factory.utils.BDTTsUtils;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

/** Listening through the page, the float window, the settings and the bridge. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {

    /**
     * Held as a class name string because the last test reaches the bridge only through
     * ReflectUtil.invoke.
     */
    private static final String BRIDGE = "com.zenbefen.android.factory.utils.ReflectServices";

    @Before
    public void setUp() throws Exception {
        NewsServer.start();
        // Milliseconds per character that the speech engine waits between progress steps; 5 keeps
        // reading quick, and tests that need reading to last through several taps raise it.
        System.setProperty("tts.ms_per_char", "5");
        // Makes sure the speech sample directory exists before any reading starts; mkdirs leaves
        // an existing directory as it is.
        new File(BDTTsUtils.mSampleDirPath, BDTTsUtils.SAMPLE_DIR_NAME).mkdirs();
        StartNews.saveAudioLists();
        // These static flags survive between tests, so each test starts in one-news mode, marked
        // as playing, with "000", the id the reader returns to after dismissing, as the current
        // news.
        ReadNewsService.mMore_Start = false;
        ReadNewsService.mState_Start = true;
        ReadNewsService.mCid = "000";
    }

    @After
    public void tearDown() {
        // readNewsStyle goes back to "2" because the style-one test writes "1" into the shared
        // static config map.
        StartNews.close();
        ((Map<String, Object>) ConfigureUtils.config_map.get("attrs")).put("readNewsStyle", "2");
    }

    /**
     * Taps the item named by menu as a string (6 in the default style, 8 in style one) and fails
     * unless a first bag, utterance id 0, gets logged.
     */
    static NewsDetailStyle5Activity listen(String id, int menu) throws Exception {
        NewsDetailStyle5Activity page = NewsPageTest.openLoaded(id);
        tap("" + menu);
        assertTrue(StartNews.settle(() -> spoken("0: ") > 0));
        return page;
    }

    /**
     * A prefix such as "3: text" checks that a given bag was spoken; "release" counts engine
     * releases.
     */
    static int spoken(String start) {
        int count = 0;
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            count += line.msg.startsWith(start) ? 1 : 0;
        }
        return count;
    }

    /**
     * Gives the resource id the drawable was made from, so it compares directly with R.drawable
     * values.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the first view with this id that is actually shown in any window, or null, which
     * tests use to assert the float window is gone.
     */
    private static View shown(int id) throws Exception {
        for (View window : StartNews.windows()) {
            if (window.findViewById(id) != null && window.findViewById(id).isShown()) {
                return window.findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void listeningReadsTheNewsInBagsAndASecondTapSaysSo() throws Exception {
        // 30 ms per character keeps news 101 reading long enough for the second tap to land while
        // it is still on.
        System.setProperty("tts.ms_per_char", "30");
        NewsDetailStyle5Activity page = listen("101", 6);
        // Bag 0 is the title with the date appended, and it is spoken exactly once.
        assertEquals(1, spoken("0: 城市公园春季花展开幕2025-12-17"));
        assertNotNull(shown(R.id.float_view_cv));
        assertEquals(R.drawable.reading_read, icon(page.img));
        // A second tap on the news being read leaves reading alone and only shows a toast; reading
        // then reaches bag 3 and the icon returns to reading_no.
        tap("6");
        assertEquals("当前新闻正在读", ShadowToast.getTextOfLatestToast());
        assertTrue(StartNews.settle(() -> spoken("3: 市民可以免费入园参观") == 1));
        assertTrue(StartNews.settle(() -> icon(page.img) == R.drawable.reading_no));
    }

    @Test
    public void theFloatMenuWrapsPausesOpensSettingsAndCloses() throws Exception {
        listen("101", 6);
        tap("float_view_cv");
        // Back from 101 shows the title that the speed test reads for 103, so stepping back from
        // the first news wraps round; go then returns to 101.
        tap("menu_back_iv");
        assertEquals("图书馆延长周末开放时间", ((TextView) shown(R.id.menu_news_title_tv)).getText());
        tap("menu_go_iv");
        assertEquals("城市公园春季花展开幕", ((TextView) shown(R.id.menu_news_title_tv)).getText());
        // The first tap pauses, clearing mState_Start and showing the start icon; the second
        // brings back the resume icon.
        tap("menu_resume_iv");
        assertFalse(ReadNewsService.mState_Start);
        assertEquals(R.drawable.float_view_start, icon((ImageView) shown(R.id.menu_resume_iv)));
        tap("menu_resume_iv");
        assertEquals(R.drawable.float_view_resum, icon((ImageView) shown(R.id.menu_resume_iv)));
        tap("menu_setting_iv");
        assertEquals(BDTTsDialogStyleOneActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        // The menu is opened again before dismissing; dismissing hides the float window and puts
        // mCid back to "000".
        tap("float_view_cv");
        tap("menu_dismiss_iv");
        assertNull(shown(R.id.float_view_cv));
        assertEquals("000", ReadNewsService.mCid);
    }

    @Test
    public void styleOneReadsFromTheTitleBarThroughStyleTwo() throws Exception {
        ((Map<String, Object>) ConfigureUtils.config_map.get("attrs")).put("readNewsStyle", "1");
        // In style one, listening starts from item 8, is served by ReadNewsStyleTwoService, takes
        // its icon from the style-5 module's resources, and the settings item opens the style-two
        // dialog.
        NewsDetailStyle5Activity page = listen("102", 8);
        assertEquals(com.zenbefen.android.factory.modnewsdetailstyle5.R.drawable.news_detail_listening, icon(page.img));
        assertTrue(StartNews.service.get() instanceof ReadNewsStyleTwoService);
        tap("float_view_cv");
        tap("menu_setting_iv");
        assertEquals(BDTTsDialogStyleTwoActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void continuousModeMovesOnAtTheEndAndACallPauses() throws Exception {
        // With mMore_Start on, the reader goes on to the next news once 101 ends, so that news's
        // bag 0 shows up; a ringing call then clears mState_Start.
        ReadNewsService.mMore_Start = true;
        listen("101", 6);
        assertTrue(StartNews.settle(() -> spoken("0: 地铁三号线下月通车") == 1));
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(ReadNewsService.mState_Start);
    }

    @Test
    public void theSettingsReachTheService() throws Exception {
        listen("101", 6);
        // 50 ms per character keeps 101 reading through all the settings taps below.
        System.setProperty("tts.ms_per_char", "50");
        Robolectric.buildActivity(BDTTsDialogStyleOneActivity.class).setup();
        // The voice choice reaches the engine's parameters, which SpeechSynthesizer logs on
        // initTts, hence spk=0 and female in one log line.
        tap("speech_female");
        assertTrue(StartNews.settle(() -> ShadowLog.getLogsForTag("SpeechSynthesizer").stream()
                .anyMatch(line -> line.msg.contains("spk=0") && line.msg.contains("female"))));
        tap("speed_fast");
        assertTrue(StartNews.settle(() -> ShadowLog.getLogsForTag("SpeechSynthesizer").stream()
                .anyMatch(line -> line.msg.contains("spd=8"))));
        tap("more_start");
        assertTrue(ReadNewsService.mMore_Start);
        tap("one_start");
        assertFalse(ReadNewsService.mMore_Start);
        // Releases so far form the base, so only the timer's release is counted.
        int released = spoken("release");
        tap("timer_15");
        // Fourteen idle minutes of main looper time must not release; the fifteenth releases
        // exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertEquals(released, spoken("release"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(released + 1, spoken("release"));
        // Choosing 90 minutes and then closing the timer leaves the service with no countdown.
        tap("timer_90");
        tap("timer_close");
        assertNull(StartNews.service.get().mCountDownTimer);
    }

    @Test
    public void aSpeedChangeBeforeAShorterNewsStartsReadsItFromItsStart() throws Exception {
        listen("102", 6);
        // Waiting for bag 4 puts the reader well into 102 before it moves on.
        assertTrue(StartNews.settle(() -> spoken("4: ") == 1));
        // At 2000 ms per character the engine waits two seconds before logging 103's first bag, so
        // the speed change below lands before that bag is spoken.
        System.setProperty("tts.ms_per_char", "2000");
        Robolectric.buildActivity(BDTTsDialogStyleOneActivity.class).setup();
        tap("float_view_cv");
        tap("menu_go_iv");
        assertTrue(StartNews.settle(() -> "103".equals(StartNews.service.get().mNewsDetailBean.getId())));
        tap("speed_fast");
        // The restarted reading begins at bag 0 of 103, not at the bag reached in 102, and the
        // walk cut short by the change never logged, so the title appears once.
        assertTrue(StartNews.settle(() -> spoken("0: 图书馆延长周末开放时间") == 1));
    }

    @Test
    public void otherModulesReachTheReaderThroughTheBridge() throws Exception {
        // ExitsSpeechFile answers true here, with setUp's sample directory in place.
        NewsPageTest.openLoaded("101");
        assertEquals(true, ReflectUtil.invoke(BRIDGE, "ExitsSpeechFile", new Class[]{}));
        // Reading 102 through the bridge shows the float window and makes mCidEqualId match 102;
        // CloseServices then undoes both.
        ReflectUtil.invoke(BRIDGE, "InitDataByIdView", new Class[]{String.class, String.class}, "102", "9");
        assertEquals(true, ReflectUtil.invoke(BRIDGE, "mCidEqualId", new Class[]{String.class}, "102"));
        assertNotNull(shown(R.id.float_view_cv));
        ReflectUtil.invoke(BRIDGE, "CloseServices", new Class[]{Context.class}, RuntimeEnvironment.getApplication());
        assertEquals(false, ReflectUtil.invoke(BRIDGE, "mCidEqualId", new Class[]{String.class}, "102"));
        assertNull(shown(R.id.float_view_cv));
        // Unbinding from the page leaves exactly one unbound service connection on the
        // application.
        ReflectUtil.invoke(BRIDGE, "UnBindServices", new Class[]{Context.class}, StartNews.page.get());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
