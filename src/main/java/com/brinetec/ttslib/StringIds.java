package com.brinetec.ttslib;

public final class StringIds {
	public static final int cancelButton;
	public static final int confirmButton;
	public static final int engineNotEnabledMessage;
	public static final int exitButton;
	public static final int faqLink;
	public static final int installVoiceMessage;
	public static final int oldEngineMessage;
	public static final int otherEngineMessage;
	public static final int progressMessage;
	public static final int speakButton;
	public static final int stopButton;
	public static final int ttsSettingsMessage;
	public static final int updateLibraryMessage;
	public static final int voiceLibraryMismatch;
	public static final int voiceNotAllowed;

	static {
		cancelButton = 2130968580;
		confirmButton = 2130968581;
		engineNotEnabledMessage = 2130968585;
		exitButton = 2130968579;
		faqLink = 2130968576;
		installVoiceMessage = 2130968583;
		oldEngineMessage = 2130968584;
		otherEngineMessage = 2130968582;
		progressMessage = 2130968577;
		speakButton = 2130968588;
		stopButton = 2130968587;
		ttsSettingsMessage = 2130968578;
		updateLibraryMessage = 2130968586;
		voiceLibraryMismatch = 2130968589;
		voiceNotAllowed = 2130968590;
	}

}
