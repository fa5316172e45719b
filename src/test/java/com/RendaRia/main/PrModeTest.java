package com.RendaRia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

public class PrModeTest extends AppTestBase {

	private MainFrm main;

	@Before
	public void openProject() {
		main = Robolectric.buildActivity(MainFrm.class, new Intent().putExtra("STRT_MODE", 4)).setup().get();
		idle();
	}

	private Button prMode() {
		return main.findViewById(R.id.prmode);
	}

	/** Confirms the PR dialog, ticking "don't show again" as asked. */
	private void confirm(boolean doNotShow) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.doNotShow)).setChecked(doNotShow);
		dialog.findViewById(R.id.okButton).performClick();
		idle();
	}

	/** Answers the voice-data check that PR mode asked for. */
	private void answerCheck(int result) {
		Intent check = shadowOf(main).getNextStartedActivity();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(main).receiveResult(check, result, null);
		idle();
	}

	/** The host's engine finishes starting. */
	private static TextToSpeech engineStarts() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
		return tts;
	}

	@Test
	public void confirmedPrModeReadsTheProjectTextAndStops() {
		ShadowTextToSpeech.addLanguageAvailability(new Locale("ru"));
		prMode().performClick();
		confirm(false);
		answerCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		TextToSpeech tts = engineStarts();
		assertEquals(main.about.toString(), shadowOf(tts).getLastSpokenText());
		assertTrue(shadowOf(tts).getLastSpokenText().contains("Проект собирает"));
		assertEquals(new Locale("ru"), shadowOf(tts).getCurrentLanguage());
		assertEquals("   <СТОП>   ", prMode().getText().toString());

		prMode().performClick();
		assertTrue(shadowOf(tts).isStopped());
		assertEquals(" PR - РЕЖИМ ", prMode().getText().toString());
	}

	@Test
	public void doNotShowAgainSkipsTheConfirmation() {
		prMode().performClick();
		confirm(true);
		answerCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		ShadowDialog.reset();
		prMode().performClick();
		assertEquals(null, ShadowDialog.getLatestDialog());
		answerCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
	}

	@Test
	public void missingRussianOffersTheEngines() {
		Utils.setSettingsBoolean(ctx, "tts_conf", true);
		prMode().performClick();
		answerCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		TextToSpeech tts = engineStarts();
		assertEquals(null, shadowOf(tts).getLastSpokenText());
		ShadowDialog.getLatestDialog().findViewById(R.id.instSVOX).performClick();
		assertEquals("market://details?id=com.svox.classic", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void aFailedDataCheckAsksToInstallVoiceData() {
		Utils.setSettingsBoolean(ctx, "tts_conf", true);
		prMode().performClick();
		answerCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(main).getNextStartedActivity().getAction());
	}
}
