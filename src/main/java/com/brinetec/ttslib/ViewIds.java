/*
 * Gathers the layout view ids that the GUI screen and its tests look up: the text field, the play
 * button, the rate and pitch sliders with their value labels, the drawer parts and the header.
 */
package com.brinetec.ttslib;

import com.brinetec.tts.R;

public final class ViewIds {
	public static final int appIcon;
	public static final int appName;
	public static final int drawer;
	public static final int drawerHandle;
	public static final int faqLink;
	public static final int pitchSeekBar;
	public static final int pitchValue;
	public static final int playButton;
	public static final int rateSeekBar;
	/**
	 * Label for the rate slider; progress 100 shows 3.0.
	 */
	public static final int speedValue;
	public static final int textField;
	public static final int voiceInfo;

	static {
		appIcon = R.id.appIcon;
		appName = R.id.appName;
		drawer = R.id.drawer;
		drawerHandle = R.id.drawerHandle;
		faqLink = R.id.faqLink;
		pitchSeekBar = R.id.pitchSeekBar;
		pitchValue = R.id.pitchValue;
		playButton = R.id.playButton;
		rateSeekBar = R.id.rateSeekBar;
		speedValue = R.id.speedValue;
		textField = R.id.textField;
		voiceInfo = R.id.voiceInfo;
	}

}
