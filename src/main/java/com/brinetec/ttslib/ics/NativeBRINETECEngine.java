/*
 * Declares the JNI entry points of the engine; the static block logs each java.library.path entry,
 * split on semicolons, and loads the native library when the class is first used.
 */
package com.brinetec.ttslib.ics;

import android.util.Log;

import java.util.StringTokenizer;

public class NativeBRINETECEngine {
	
	private static final String TAG = "NativeBRINETECEngine";

	static {
	    String javaLibraryPath = System.getProperty ("java.library.path");
	    StringTokenizer st = new StringTokenizer (javaLibraryPath, ";");
	    while (st.hasMoreTokens ()) {
	    	Log.d(TAG, "path: " + st.nextToken());
	    }
		System.loadLibrary("ttsivona");
	}


	public NativeBRINETECEngine() {}

	public native int getSampleRate();
	
	public native void create();

	public native void destroy();

	public native void stop();

	protected native int setContrast(int c);
	/**
	 * Static, so onCreate can call it before any engine is created.
	 */
	public native static void setEnvRuntime(String envDataDir, String envExternalStorageDir);
	
	public native String[] onGetLanguage();

	public native String[] getVersion();

	public native int onLoadLanguage(String lang, String country, String variant);
	
}
