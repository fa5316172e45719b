/*
 * Stand-in for the old text-to-speech library's TextToSpeechBeta, which no registry serves.
 * It holds only the members MainFrm calls, and each hands on to the framework's
 * android.speech.tts.TextToSpeech, the host's engine.
 */
package com.google.tts;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechBeta {

	public static final int SUCCESS = TextToSpeech.SUCCESS;
	public static final int QUEUE_ADD = TextToSpeech.QUEUE_ADD;

	public interface OnInitListener {
		void onInit(int status, int version);
	}

	private final TextToSpeech tts;

	public TextToSpeechBeta(Context context, final OnInitListener listener) {
		// The framework reports only a status; the host's SDK level stands for the version.
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			public void onInit(int status) {
				listener.onInit(status, Build.VERSION.SDK_INT);
			}
		});
	}

	public int isLanguageAvailable(Locale loc) {
		return tts.isLanguageAvailable(loc);
	}

	public int setLanguage(Locale loc) {
		return tts.setLanguage(loc);
	}

	public int setSpeechRate(float speechRate) {
		return tts.setSpeechRate(speechRate);
	}

	public int speak(String text, int queueMode, HashMap<String, String> params) {
		return tts.speak(text, queueMode, params);
	}

	public int stop() {
		return tts.stop();
	}

	public void shutdown() {
		tts.shutdown();
	}
}
