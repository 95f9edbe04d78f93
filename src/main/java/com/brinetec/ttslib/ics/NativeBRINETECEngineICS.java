/*
 * Carries one synthesis request through the native engine: speak stores the callback, starts
 * 16-bit mono PCM output at the engine's sample rate, sizes a reusable buffer, sets rate and
 * pitch, then calls native synthesizeText, which calls audioAvailableClbk back for each filled
 * chunk. When the request asks for marks and the callback has a four-argument audioAvailable,
 * chunks go out with the marks list through reflection. Clearing the callback after done makes
 * later callbacks return -1.
 */
package com.brinetec.ttslib.ics;

import android.media.AudioFormat;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.util.Log;

import com.brinetec.tts.commonlib.LogLevels;
import com.brinetec.ttslib.engine.CpuBenchmark;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NativeBRINETECEngineICS extends NativeBRINETECEngine {


	private static final String SET_CONTRAST = "com.brinetec.tts.oem.SET_CONTRAST";
	private static final String GENERATE_MARKS_PARAM_KEY = "com.brinetec.tts.oem.GENERATE_MARKS";
	private static final String TAG = "NativeBRINETECEngineICS";
	/**
	 * Status 0 means synthesis finished; the callback then returns 1 without sending audio.
	 */
	private static int TTS_SYNTH_DONE = 0;
	public NativeBRINETECEngineICS() {
		if(LogLevels.isLevelThreeEnabled){
			cpuBenchmark = new CpuBenchmark();
			cpuBenchmark.start();
		}
	}

	private SynthesisCallback callback = null;

	/**
	 * Buffer the native code fills; it grows to the callback's maximum size and is reused, never
	 * shrunk.
	 */
	private byte[] ab = null;
	private int ablength = 0;

	Method audioAvailableWithMarks;
	List marks = null;

	/**
	 * Returns -1 outside speak, 1 when done, otherwise 0 after forwarding the first length bytes
	 * of ab; a zero length forwards nothing.
	 */
	public int audioAvailableClbk(int length, int status) {
		if (callback == null)
			return -1;
		if (status == TTS_SYNTH_DONE) {
			return 1;
		} else {
			if (LogLevels.isLevelTwoEnabled)
				Log.d(TAG, "aaclbk: ab:" + ab.toString() + " length: "
						+ length + " status: " + status);
			if (length > 0) {
				if (marks != null && audioAvailableWithMarks != null) {
					try {
						// A failed reflective call falls back to plain audio without marks.
						audioAvailableWithMarks.invoke(callback, ab, 0, length,
								marks);
					} catch (Exception e) {
						e.printStackTrace();
						callback.audioAvailable(ab, 0, length);
					}
				} else {
					callback.audioAvailable(ab, 0, length);
				}
			}
			return 0;
		}
	}
	private static CpuBenchmark cpuBenchmark;

	public void speak(SynthesisRequest request,
			SynthesisCallback callback) {
		
		this.callback = callback;

		callback.start(getSampleRate(), AudioFormat.ENCODING_PCM_16BIT, 1);

		final int nbufsize = callback.getMaxBufferSize();
		// For example, with ablength 4096 and a maximum of 8192 a new 8192-byte buffer is made; a
		// maximum of 2048 keeps the 4096-byte one.
		if (ablength < nbufsize) {
			ab = new byte[nbufsize];
			ablength = nbufsize;
		}

		setProperty("rate", String.valueOf(request.getSpeechRate()));
		setProperty("pitch", String.valueOf(request.getPitch()));
		
		// Defaults are marks off (0) and contrast 1; a missing or non-numeric parameter keeps the
		// default because parse errors are swallowed.
		int nMarksMode =  0;
		int nSetContrast =  1;
		try {
			nMarksMode = Integer.parseInt(request.getParams().getString(GENERATE_MARKS_PARAM_KEY));
		} catch (Exception e) {
		}
		try {
			nSetContrast = Integer.parseInt(request.getParams().getString(SET_CONTRAST));
		} catch (Exception e) {
		}
		if (LogLevels.isLevelTwoEnabled)
			Log.d(TAG, "setContrast: " + nSetContrast);
		
		// The marks method and list belong to one request.
		audioAvailableWithMarks = null;
		marks = null;
		if(nMarksMode>0){
			try {
				// Looks up a public audioAvailable(byte[], int, int, List) on the callback's
				// runtime class; if absent, the two-argument native path runs instead.
				audioAvailableWithMarks = callback.getClass().getMethod(
						"audioAvailable", byte[].class, int.class, int.class,
						List.class);
				
				if (marks == null)
					marks = new ArrayList();

				// The benchmark is only touched at level three, the only level where the
				// constructor creates it.
				if (LogLevels.isLevelThreeEnabled){
					cpuBenchmark.resumeBenchmark();
				}
				synthesizeText(request.getText(), ab, marks,nMarksMode);
				if (LogLevels.isLevelThreeEnabled){
					cpuBenchmark.pause();
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				if (LogLevels.isLevelThreeEnabled){
					cpuBenchmark.resumeBenchmark();
				}
				synthesizeText(request.getText(), ab);
				if (LogLevels.isLevelThreeEnabled){
					cpuBenchmark.pause();
				}
			}
		}else{
			if (LogLevels.isLevelThreeEnabled){
				cpuBenchmark.resumeBenchmark();
			}
			synthesizeText(request.getText(), ab);
			if (LogLevels.isLevelThreeEnabled){
				cpuBenchmark.pause();
			}
		}			
		// done must precede clearing the callback, and clearing it makes stray native callbacks
		// return -1.
		callback.done();
		this.callback = null;
	}
	private native int setProperty(String key, String value);
	private native int synthesizeText(String text, byte[] ab);
	private native int synthesizeText(String text, byte[] ab, List marks, int mode);
}
