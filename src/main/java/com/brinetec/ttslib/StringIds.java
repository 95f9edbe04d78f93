/*
 * Collects string resource ids for dialog buttons, dialog messages and toasts, copied from R in
 * the static block.
 */
package com.brinetec.ttslib;

import com.brinetec.tts.R;

public final class StringIds {
	public static final int cancelButton;
	public static final int confirmButton;
	public static final int engineNotEnabledMessage;
	public static final int exitButton;
	public static final int faqLink;
	/**
	 * In the tests this message asks for a voice when none is installed or the voice's version
	 * code is below the app's.
	 */
	public static final int installVoiceMessage;
	public static final int oldEngineMessage;
	public static final int otherEngineMessage;
	public static final int progressMessage;
	public static final int speakButton;
	public static final int stopButton;
	public static final int ttsSettingsMessage;
	/**
	 * Shown instead when the voice's version code is above the app's.
	 */
	public static final int updateLibraryMessage;
	/**
	 * Toast text for an engine report of a voice library version mismatch.
	 */
	public static final int voiceLibraryMismatch;
	public static final int voiceNotAllowed;

	static {
		cancelButton = R.string.cancelButton;
		confirmButton = R.string.confirmButton;
		engineNotEnabledMessage = R.string.engineNotEnabledMessage;
		exitButton = R.string.exitButton;
		faqLink = R.string.faqLink;
		installVoiceMessage = R.string.installVoiceMessage;
		oldEngineMessage = R.string.oldEngineMessage;
		otherEngineMessage = R.string.otherEngineMessage;
		progressMessage = R.string.progressMessage;
		speakButton = R.string.speakButton;
		stopButton = R.string.stopButton;
		ttsSettingsMessage = R.string.ttsSettingsMessage;
		updateLibraryMessage = R.string.updateLibraryMessage;
		voiceLibraryMismatch = R.string.voiceLibraryMismatch;
		voiceNotAllowed = R.string.voiceNotAllowed;
	}

}
