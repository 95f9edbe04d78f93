package com.brinetec.ttslib;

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
	public static final int speedValue;
	public static final int textField;
	public static final int voiceInfo;

	static {
		appIcon = 2131034121;
		appName = 2131034122;
		drawer = 2131034118;
		drawerHandle = 2131034120;
		faqLink = 2131034124;
		pitchSeekBar = 2131034117;
		pitchValue = 2131034116;
		playButton = 2131034113;
		rateSeekBar = 2131034115;
		speedValue = 2131034114;
		textField = 2131034112;
		voiceInfo = 2131034123;
	}

}
