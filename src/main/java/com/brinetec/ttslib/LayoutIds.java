package com.brinetec.ttslib;

public final class LayoutIds {
	public static final int layoutId;

	static {
		layoutId = 2130903040;
	}

}
