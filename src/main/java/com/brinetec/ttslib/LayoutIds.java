/*
 * Exposes the generated main layout resource id as a constant, set once in a static initializer.
 */
package com.brinetec.ttslib;

import com.brinetec.tts.R;

public final class LayoutIds {
	public static final int main;

	static {
		main = R.layout.main;
	}

}
