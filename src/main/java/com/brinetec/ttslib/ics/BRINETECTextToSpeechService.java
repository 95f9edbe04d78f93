/*
 * Implements an Android text-to-speech service that hands language queries and synthesis to one
 * static native engine. onCreate starts the activation service and a background poller; when the
 * poller reaches its socket, a message on the static handler creates the engine, loads any
 * language recorded during super.onCreate, and releases engineCreatedSignal. Stop, synthesis and
 * destroy wait on that latch before touching the engine. The last loaded locale is kept in a
 * static array, so a request reloads only when its language, country or variant differ. Headset
 * state picks the contrast value before each synthesis.
 */
package com.brinetec.ttslib.ics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;
import android.util.Log;

import com.brinetec.tts.commonlib.LogLevels;
import com.brinetec.ttslib.AppBrinetecAndroidLib;
import com.brinetec.ttslib.HeadsetPlugReceiver;
import com.brinetec.ttslib.config.ConfigXMLDataSet;
import com.brinetec.ttslib.engine.TTSServiceActivation;
import com.brinetec.ttslib.packages.BrinetecPackagesInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class BRINETECTextToSpeechService extends TextToSpeechService {
	
	/**
	 * Counted down by the init handler once the native engine is created; until then stop,
	 * synthesis and destroy block on it.
	 */
	static CountDownLatch engineCreatedSignal;

	/**
	 * Language, country and variant last loaded into the engine; null means none is loaded, and
	 * onDestroy resets it to null.
	 */
	private static volatile String[] currentLanguage = null;
	/**
	 * Locale recorded by onLoadLanguage while super.onCreate runs and the engine does not exist
	 * yet; the init handler loads it and then clears it.
	 */
	static volatile String[] initLanguage = null;
	static final int MSG_INIT = 1;

	private static final String TAG = "BRINETECTextToSpeechService";
	/**
	 * Set in onCreate and cleared in onDestroy, so setContrast does nothing while no service
	 * instance is alive.
	 */
	private static NativeBRINETECEngineICS brinetecEngineInstance = null;
	static final NativeBRINETECEngineICS brinetecEngine = new NativeBRINETECEngineICS();
	static final Handler handlerInit = new EngineInitHandler();
	
	private final HeadsetPlugReceiver recvHeadset = new HeadsetPlugReceiver();	

	private ConfigXMLDataSet cfgXML = null;
	
	/**
	 * Maps true to 1 and false to 0 for the native call.
	 */
	public static void setContrast(boolean active){
		if(brinetecEngineInstance!=null){
			brinetecEngineInstance.setContrast(active?1:0);
		}
	}
	
	/**
	 * True only while super.onCreate runs, so onLoadLanguage calls made there defer loading
	 * instead of using an uncreated engine.
	 */
	private boolean createInProgress = false;
	
	private void bindToActivationSrv(){
		final Intent i = new Intent(this, TTSServiceActivation.class);		
		this.startService(i);
		
		// The poller starts only while the latch is still unreleased; once released there is
		// nothing left to wait for.
		if(engineCreatedSignal.getCount()>0){
			new Thread(new WaitForActivationInit(this)).start();
		}
	}

	@Override
	public void onCreate() {
		if (LogLevels.isLevelTwoEnabled)
			Log.d(TAG, "onCreate");

		// A fresh latch for each creation, so a restarted service waits for its own engine
		// initialisation.
		engineCreatedSignal = new CountDownLatch(1);
		brinetecEngineInstance = brinetecEngine;
		
		// Gives the native side the parent of the app's data directory and the external storage
		// root, each ending in a slash, before any engine call.
		NativeBRINETECEngine.setEnvRuntime(
				new File(getApplicationInfo().dataDir).getParent()+"/", 
				Environment.getExternalStorageDirectory().getAbsolutePath()+"/" );

		final IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		this.registerReceiver(recvHeadset, filter);

		// The XML config is only built on OEM builds; otherwise cfgXML stays null and null is
		// passed to voice lookups.
		if(BrinetecPackagesInfo.isOemBuild())
		try {
			cfgXML = new ConfigXMLDataSet();
		} catch (Exception e) {
			if (LogLevels.isLevelTwoEnabled)
				e.printStackTrace();
		}

		bindToActivationSrv();

		createInProgress = true;
		
		super.onCreate();
		
		createInProgress = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (LogLevels.isLevelTwoEnabled)
			Log.d(TAG, "onDestroy");		
		
		this.unregisterReceiver(this.recvHeadset);
		brinetecEngineInstance = null;
		
		// Polls every 100 ms until no synthesis is flagged as running, so the engine is not
		// destroyed mid-synthesis.
		while (isSpeaking(false, false)) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		currentLanguage = null;
		try {
			// Waits for initialisation so destroy never runs before create has.
			engineCreatedSignal.await();
			brinetecEngine.destroy();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (LogLevels.isLevelTwoEnabled)
			Log.d(TAG, "onDestroy - done");
	}

	@Override
	protected Set onGetFeaturesForLanguage(String lang, String country,
			String variant) {
		if (LogLevels.isLevelTwoEnabled)
			Log.d(TAG, "onGetFeaturesForLanguage " + lang + "/" + country + "/"
					+ variant);
		// Reports only embedded synthesis, whatever locale is asked about.
		Set res = new HashSet();
		res.add(TextToSpeech.Engine.KEY_FEATURE_EMBEDDED_SYNTHESIS);
		return res;
	}

	@Override
	protected String[] onGetLanguage() {
		String[] res = brinetecEngine.onGetLanguage();
		if (LogLevels.isLevelTwoEnabled) {
			if (res == null) {
				Log.d(TAG, "onGetLanguage: null");
			} else {
				String s = "";
				for (String c : res) {
					s += (c + " ");
				}
				Log.d(TAG, "onGetLanguage: " + s);
			}
		}
		return res;
	}

	@Override
	protected int onIsLanguageAvailable(String lang, String country,
			String variant) {
		if (LogLevels.isLevelTwoEnabled)
			Log.d(TAG, "onIsLanguageAvailable: " + lang + "/" + country + "/"
					+ variant);
		// The registry result is returned unchanged; onLoadLanguage reads the same value as an
		// availability level.
		int res = ((AppBrinetecAndroidLib) getApplication()).getVoiceRegistry().getVoiceByLocale(lang, country,
				variant, cfgXML);
		if (LogLevels.isLevelTwoEnabled)
			Log.d(TAG, "onIsLanguageAvailable res:" + res);
		return res;
	}

	/**
	 * Class-synchronized, so the handler thread and synthesis calls do not load at once. Returns 0
	 * on success and -2 when the native load fails or is skipped; with reloadCurrent true and
	 * currentLanguage already set, for example {"en","US",""}, the load is skipped and -2 is
	 * returned.
	 */
	static synchronized int loadLanguage(String lang, String country,
			String variant, boolean reloadCurrent) {
		int ret = -2;
		if (!reloadCurrent || currentLanguage == null) {
			if (brinetecEngine.onLoadLanguage(lang, country, variant) >= 0) {
				ret = 0;
				currentLanguage = new String[] { lang, country, variant };
			}
		}
		return ret;
	}

	@Override
	protected int onLoadLanguage(String lang, String country, String variant) {
		if (LogLevels.isLevelTwoEnabled)
			Log.d(TAG, "onLoadLanguage: " + lang + "/" + country + "/"
					+ variant);
		int res = ((AppBrinetecAndroidLib) getApplication()).getVoiceRegistry().getVoiceByLocale(lang, country,
				variant, cfgXML);
		if (res >= 0) {
			// language exists
			String newCountry, newVariant;
			// A level of 2 or more keeps country and variant, 1 keeps country and drops the
			// variant, and 0 drops both; for example en/US/x at level 1 becomes en/US/"".
			if (res >= 2) { // country and variant available
				newCountry = country;
				newVariant = variant;
			} else {
				newCountry = country; 
				newVariant = "";
				if(res < 1){ 
					newCountry = "";
				}
			}

			// Only this deferred path stores the trimmed locale; the direct load below passes the
			// caller's country and variant.
			if (createInProgress) {
				initLanguage = new String[] { lang, newCountry,
						newVariant };
			} else if (currentLanguage == null
					|| !Arrays.equals(currentLanguage, new String[] { lang,
							country, variant })) {
				int retLoad = loadLanguage(lang, country, variant, false);
				// A failed load replaces the availability level with its -2 result.
				if (retLoad < 0) {
					res = retLoad;
				}
			}
		}

		if (LogLevels.isLevelTwoEnabled)
			Log.d(TAG, "onLoadLanguage res: " + res);

		return res;
	}

	@Override
	protected void onStop() {
		if (LogLevels.isLevelTwoEnabled)
			Log.d(TAG, "onStop");
		try {
			// Waits for initialisation so stop reaches a created engine.
			engineCreatedSignal.await();
			brinetecEngine.stop();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private boolean speaking = false;

	/**
	 * Single synchronized accessor for the flag; with set false it only reads.
	 */
	private synchronized boolean isSpeaking(boolean set, boolean val) {
		if (set) {
			speaking = val;
		}
		return speaking;
	}

	@Override
	protected synchronized void onSynthesizeText(SynthesisRequest request,
			SynthesisCallback callback) {
		if (LogLevels.isLevelTwoEnabled) {
			Log.d(TAG,
					"onSynthesizeText (" + request.getLanguage() + "/"
							+ request.getCountry() + "/" + request.getVariant()
							+ ")");
		}
		try {
			engineCreatedSignal.await();
			// Reloads only when the request locale differs from the one last loaded.
			if (currentLanguage == null
					|| !Arrays.equals(currentLanguage, new String[] {
							request.getLanguage(), request.getCountry(),
							request.getVariant() })) {
				if (loadLanguage(request.getLanguage(), request.getCountry(),
						request.getVariant(), false) < 0) {
					Log.e(TAG,"Failed to load language. Voice not updated?");
					callback.error();
					return;
				}
			}

			final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// Contrast 0 with Bluetooth A2DP or a wired headset, 1 on the speaker, set for each
			// request.
			if (audioManager.isBluetoothA2dpOn()
					|| audioManager.isWiredHeadsetOn()) {
				// headset plugged
				if (LogLevels.isLevelTwoEnabled)
					Log.d(TAG, "speak with headphones");
				brinetecEngine.setContrast(0);
			} else {
				// no headphones
				if (LogLevels.isLevelTwoEnabled)
					Log.d(TAG, "speak without headphones");
				brinetecEngine.setContrast(1);
			}

			// The flag stays true across the blocking speak call, which is what onDestroy polls.
			isSpeaking(true, true);
			brinetecEngine.speak(request, callback);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Also cleared after an interrupt; the early error return skips it, but the flag was never
		// set on that path.
		isSpeaking(true, false);
		if (LogLevels.isLevelTwoEnabled) {
			Log.d(TAG, "onSynthesizeText - done");
		}
	}
}
