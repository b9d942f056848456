/* Stand-in for the speech engine's TtsMode (see SpeechSynthesizer.java). */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
