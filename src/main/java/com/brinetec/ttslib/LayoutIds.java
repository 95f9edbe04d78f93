package com.brinetec.ttslib;

public final class LayoutIds {
	public static final int main;

	static {
		main = 2130903040;
	}

}
