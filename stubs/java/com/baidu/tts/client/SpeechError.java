/* Stand-in for the speech engine's SpeechError (see SpeechSynthesizer.java); the stand-in reports none. */
package com.baidu.tts.client;

public class SpeechError {
}
