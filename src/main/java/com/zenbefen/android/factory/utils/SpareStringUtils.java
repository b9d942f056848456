/*
 * Splits text into numbered SpeechSynthesizeBag pieces for batch speaking.
 */
package com.zenbefen.android.factory.utils;

import android.text.TextUtils;

import com.baidu.tts.client.SpeechSynthesizeBag;

import java.util.ArrayList;
import java.util.List;

public class SpareStringUtils {
    /**
     * One list is shared by every call: each call clears and refills it and returns the same
     * object, so a list returned earlier changes on the next call.
     */
    private static List<SpeechSynthesizeBag> speechSynthesizeBagList = new ArrayList<>();

    public static List<SpeechSynthesizeBag> getSpeechSynthesizeBagList(String speechString){
        if(TextUtils.isEmpty(speechString)){
            return null;
        }else{
            speechSynthesizeBagList.clear();
            // Splits on the full-width full stop, question mark and comma. For example, A，B。C
            // gives three bags with ids 0, 1 and 2. split drops trailing empty pieces, but a
            // leading separator yields an empty first piece.
            String[] texts = speechString.split("。|？|，");
            for (int i = 0; i < texts.length; i++) {
                speechSynthesizeBagList.add(getSpeechSynthesizeBag(texts[i], i + ""));
            }
        }

        return speechSynthesizeBagList;
    }



    private static SpeechSynthesizeBag getSpeechSynthesizeBag(String text, String utteranceId) {
        SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
        speechSynthesizeBag.setText(text);
        speechSynthesizeBag.setUtteranceId(utteranceId);
        return speechSynthesizeBag;
    }
}
