/*
 * Wraps the Baidu SpeechSynthesizer engine. Values set through the setters are read only inside
 * initialTts. initialTts builds the model and licence paths under the external storage root, picks
 * speaker 0 or 1, applies speed and keys, and starts the engine in online mode. After that, speak,
 * batchSpeak, pause, resume and stop pass straight to the engine, and releaseSource stops and
 * frees it. The static ExitsSpeechFile checks external storage for the offline voice folder
 * without needing an instance.
 */
package com.zenbefen.android.factory.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.util.List;

public class BDTTsUtils {

    // 授权文件名
    public static final String LICENSE_FILE_NAME = "temp_license";

    public static final String SAMPLE_DIR_NAME = "offline_femal+male";
    /**
     * Read once when the class loads, so a later change of storage mount is not picked up; the
     * text model, speech model, licence and sample folder paths are all built from it.
     */
    public static final String mSampleDirPath = Environment.getExternalStorageDirectory().toString();
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    private static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";
    private static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female_en.dat";
    private static final String ENGLISH_SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male_en.dat";

    public SpeechSynthesizerListener mSpeechSynthesizerListener;

    private Context mContext;
    private String appId = "YOUR_APP_ID";
    private String aPIKey = "YOUR_API_KEY";
    private String secretkey = "YOUR_SECRET_KEY";

    /**
     * Sent to PARAM_SPEED as a string. Both setParamSpeed and setChangeSpeech write it, and it
     * reaches the engine only when initialTts runs.
     */
    private String paramSpeed = "5";//正常为5.
    /**
     * Compared with the literal 女声 in initialTts; any other value, the default included, selects
     * the male model file and speaker 1.
     */
    private String speekModel_cn = "男声";
    private String online_speekModel_cn = "0";

    public void setOnline_speekModel_cn(String online_speekModel_cn) {
        this.online_speekModel_cn = online_speekModel_cn;
    }

    public void setSpeekModel_cn(String speekModel_cn) {
        this.speekModel_cn = speekModel_cn;
    }

    public void setParamSpeed(String paramSpeed) {
        this.paramSpeed = paramSpeed;
    }

    /**
     * Null until initialTts runs, so speak, batchSpeak, pause, resume and stop need initialTts
     * first; only releaseSource checks for null.
     */
    public SpeechSynthesizer mSpeechSynthesizer;

    public BDTTsUtils(Context context, SpeechSynthesizerListener ssListener) {
        this.mContext = context;
        this.mSpeechSynthesizerListener = ssListener;
    }

    public void setChangeSpeech(String s) {
        paramSpeed = s;
    }

    /**
     * 初始化在线合成引擎
     */
    public void initialTts() {
        // 文本模型文件路径 (离线引擎使用)
        String textFilename = mSampleDirPath + "/" + TEXT_MODEL_NAME;
        // 声学模型文件路径 (离线引擎使用)
        String modelFilename;
        // 如果语音人物是女声则使用女声
        if ("女声".equals(speekModel_cn)) {
            modelFilename = mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME;
        } else {
            modelFilename = mSampleDirPath + "/" + SPEECH_MALE_MODEL_NAME;
        }

        // Every param below is set on this instance before initTts, so the engine starts with all
        // of them in place.
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(mContext);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, textFilename);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, modelFilename);
        if ("女声".equals(speekModel_cn)) {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");//0为女声 1为男声
        } else {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "1");//0为女声 1为男声
        }
        mSpeechSynthesizer.setSpeechSynthesizerListener(mSpeechSynthesizerListener);
        //离线授权文件  请确保该文件路径正确
        String authInfo = mSampleDirPath + "/" + LICENSE_FILE_NAME;
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE, authInfo);
        // 设置appId、apiKey和secretKey
        mSpeechSynthesizer.setAppId(appId);
        mSpeechSynthesizer.setApiKey(aPIKey, secretkey);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, paramSpeed);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        // Runs last so the listener, licence path, keys, speed and mix mode are already set when
        // the engine starts.
        mSpeechSynthesizer.initTts(TtsMode.ONLINE);
    }

    public void speak(String str) {
        // Null or empty text is swapped for a fixed failure message, so the engine is never handed
        // empty text.
        if (TextUtils.isEmpty(str)) {
            str = "语音合成失败";
        }
        mSpeechSynthesizer.speak(str);
    }

    /**
     * Takes a prepared list, such as the one SpareStringUtils builds, and passes it to the engine
     * in one call.
     */
    public void batchSpeak(List<SpeechSynthesizeBag> speechSynthesizeBagList) {
        mSpeechSynthesizer.batchSpeak(speechSynthesizeBagList);
    }

    /**
     * Static so ReflectServices can call it without building the engine. Because && binds tighter
     * than ||, the test reads (missing) or (short plain file). An existing folder gives exists
     * true and isFile false, so both halves are false and the result is true. A 50000000-byte
     * plain file also returns true.
     */
    public static boolean ExitsSpeechFile() {
        File file = new File(mSampleDirPath, SAMPLE_DIR_NAME);
        // Missing, or a plain file under 40000000 bytes (a download that did not finish), counts as
        // absent; the unpacked folder counts as present.
        if (!file.exists() && !file.isFile() || file.isFile() && file.length() < 40000000) {
            return false;
        } else {
            return true;
        }
    }

    public void pause() {
        mSpeechSynthesizer.pause();
    }

    public void resume() {
        mSpeechSynthesizer.resume();
    }

    public void stop() {
        mSpeechSynthesizer.stop();
    }


    /**
     * The null check lets this run even if initialTts never did; stop comes before release so
     * playback ends before the engine is freed.
     */
    public void releaseSource() {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
        }

    }
}
