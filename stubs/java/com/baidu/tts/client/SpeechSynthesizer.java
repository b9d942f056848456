/*
 * Stand-in for the speech engine's client (com.baidu.tts.client), which no registry here serves.
 * It makes no sound and checks no key: batchSpeak walks the bags in order on its own thread and,
 * for each utterance id, reports start after one step of synthesis, progress up to the text's
 * length (one step a character, paced by the system property tts.ms_per_char) and finish. It logs each text it speaks under the
 * tag "SpeechSynthesizer". pause, resume, stop and release act on the walk; params are kept.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_TTS_LICENCE_FILE = "tts_licence_file";
    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";

    private static final String TAG = "SpeechSynthesizer";
    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<>();
    private Context context;
    private String appId;
    private String apiKey;
    private SpeechSynthesizerListener listener;
    private int walk;
    private boolean paused;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    public synchronized void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
    }

    public synchronized void initTts(TtsMode mode) {
        Log.i(TAG, "initTts " + mode + " " + params);
    }

    public void speak(String text) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(text);
        bag.setUtteranceId("0");
        List<SpeechSynthesizeBag> bags = new ArrayList<>();
        bags.add(bag);
        batchSpeak(bags);
    }

    /** Starts a new walk over a copy of the bags; a walk still running ends. */
    public synchronized void batchSpeak(List<SpeechSynthesizeBag> bags) {
        final List<SpeechSynthesizeBag> copy = new ArrayList<>(bags);
        final int thisWalk = ++walk;
        final SpeechSynthesizerListener walkListener = listener;
        paused = false;
        notifyAll();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (SpeechSynthesizeBag bag : copy) {
                    String id = bag.getUtteranceId();
                    String text = bag.getText() == null ? "" : bag.getText();
                    if (!goOn(thisWalk, Long.getLong("tts.ms_per_char", 100))) {
                        return;
                    }
                    Log.i(TAG, id + ": " + text);
                    walkListener.onSpeechStart(id);
                    for (int progress = 0; progress <= text.length(); progress++) {
                        if (!goOn(thisWalk, progress == 0 ? 0 : Long.getLong("tts.ms_per_char", 100))) {
                            return;
                        }
                        walkListener.onSpeechProgressChanged(id, progress);
                    }
                    walkListener.onSpeechFinish(id);
                }
            }
        }, "tts-walk").start();
    }

    /** Waits the pause out and then the given time; false once this walk has ended. */
    private synchronized boolean goOn(int thisWalk, long millis) {
        try {
            while (paused && thisWalk == walk) {
                wait();
            }
            if (millis > 0 && thisWalk == walk) {
                wait(millis);
            }
        } catch (InterruptedException e) {
            return false;
        }
        return thisWalk == walk;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    public synchronized void stop() {
        walk++;
        paused = false;
        notifyAll();
    }

    public synchronized void release() {
        stop();
        listener = null;
        Log.i(TAG, "release");
    }
}
