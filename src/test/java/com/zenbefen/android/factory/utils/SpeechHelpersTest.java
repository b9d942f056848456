/*
 * Checks the speech helpers: how SpareStringUtils cuts text into bags, and how BDTTsUtils sets up
 * the engine and then speaks, pauses, resumes, stops and releases. engine() builds a BDTTsUtils
 * whose listener records start, progress and finish events as strings in heard, which tests
 * compare with expected sequences, while the SpeechSynthesizer log gives the init parameters and
 * each spoken text.
 */
package com.zenbefen.android.factory.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.zenbefen.android.factory.StartNews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Vector;

/** The speech helpers. */
@RunWith(RobolectricTestRunner.class)
public class SpeechHelpersTest {

    /**
     * A Vector because the listener is called on the engine's walk thread while the test thread
     * reads the list.
     */
    private final List<String> heard = new Vector<>();

    private BDTTsUtils engine() {
        // 20 ms a character keeps short texts quick yet leaves time to pause in the middle of one.
        System.setProperty("tts.ms_per_char", "20");
        BDTTsUtils utils = new BDTTsUtils(RuntimeEnvironment.getApplication(), new SpeechSynthesizerListener() {
            public void onSynthesizeStart(String id) {
            }

            public void onSynthesizeDataArrived(String id, byte[] audio, int progress) {
            }

            public void onSynthesizeFinish(String id) {
            }

            public void onSpeechStart(String id) {
                heard.add("start " + id);
            }

            public void onSpeechProgressChanged(String id, int progress) {
                heard.add(id + "@" + progress);
            }

            public void onSpeechFinish(String id) {
                heard.add("finish " + id);
            }

            public void onError(String id, SpeechError error) {
            }
        });
        // Voice and speed are set before initialTts, so the first logged line, written on init,
        // carries spk=0, female and spd=7.
        utils.setSpeekModel_cn("女声");
        utils.setChangeSpeech("7");
        utils.initialTts();
        return utils;
    }

    @Test
    public void textIsSplitOnTheChineseMarks() {
        // Splits on ，。？: the ？ directly followed by ， leaves an empty bag at index 3, ids are the
        // bag indexes as strings, and empty input gives null rather than an empty list.
        List<SpeechSynthesizeBag> bags = SpareStringUtils.getSpeechSynthesizeBagList("你好，世界。要走了吗？，再见");
        assertEquals(5, bags.size());
        assertEquals("世界", bags.get(1).getText());
        assertEquals("要走了吗", bags.get(2).getText());
        assertEquals("", bags.get(3).getText());
        assertEquals("4", bags.get(4).getUtteranceId());
        assertNull(SpareStringUtils.getSpeechSynthesizeBagList(""));
    }

    @Test
    public void theEngineIsSetUpAndSpeaksBagsInOrder() throws Exception {
        BDTTsUtils utils = engine();
        assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").get(0).msg.matches(".*spd=7.*"));
        assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").get(0).msg.matches(".*spk=0.*female.*|.*female.*spk=0.*"));
        utils.batchSpeak(SpareStringUtils.getSpeechSynthesizeBagList("甲乙，丙"));
        assertTrue(StartNews.settle(() -> heard.contains("finish 1")));
        // Progress runs from 0 up to the text length, so the two-character bag gives three steps
        // and the one-character bag two.
        assertEquals("[start 0, 0@0, 0@1, 0@2, finish 0, start 1, 1@0, 1@1, finish 1]", heard.toString());
    }

    @Test
    public void emptyTextSpeaksTheFailureWords() throws Exception {
        // Empty text is replaced by the six-character failure words, logged as bag 0 after the
        // init line and walked to progress 6.
        engine().speak("");
        assertTrue(StartNews.settle(() -> heard.contains("finish 0")));
        assertEquals("0: 语音合成失败", ShadowLog.getLogsForTag("SpeechSynthesizer").get(1).msg);
        assertTrue(heard.contains("0@6"));
    }

    @Test
    public void pauseHoldsResumeGoesOnAndStopEnds() throws Exception {
        BDTTsUtils utils = engine();
        utils.speak("一二三四五六七八九十");
        assertTrue(StartNews.settle(() -> heard.contains("0@1")));
        // The first sleep lets a step already waiting finish before counting; after that no event
        // may arrive while paused.
        utils.pause();
        Thread.sleep(100);
        int paused = heard.size();
        Thread.sleep(200);
        assertEquals(paused, heard.size());
        utils.resume();
        assertTrue(StartNews.settle(() -> heard.contains("0@4")));
        utils.stop();
        Thread.sleep(100);
        int stopped = heard.size();
        Thread.sleep(200);
        assertEquals(stopped, heard.size());
        utils.releaseSource();
        // Index 2 because the init line and the spoken text were logged first.
        assertEquals("release", ShadowLog.getLogsForTag("SpeechSynthesizer").get(2).msg);
    }
}
