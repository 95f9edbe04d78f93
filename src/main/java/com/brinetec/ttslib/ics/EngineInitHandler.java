/*
 * Runs on the looper of the thread that loaded the service class; on MSG_INIT it creates the
 * native engine, loads any locale deferred during onCreate, and then releases engineCreatedSignal.
 */
package com.brinetec.ttslib.ics;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brinetec.tts.commonlib.LogLevels;

final class EngineInitHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case BRINETECTextToSpeechService.MSG_INIT:
			if (LogLevels.isLevelTwoEnabled)
				Log.d("BRINETECTextToSpeechService", "MSG_INIT");
			BRINETECTextToSpeechService.brinetecEngine.create();
			if (BRINETECTextToSpeechService.initLanguage != null) {
				// Passing true skips the load if a synthesis call already loaded a language.
				BRINETECTextToSpeechService.loadLanguage(BRINETECTextToSpeechService.initLanguage[0],
						BRINETECTextToSpeechService.initLanguage[1],
						BRINETECTextToSpeechService.initLanguage[2], true);
				BRINETECTextToSpeechService.initLanguage = null;
			}
			// Released last, so waiting threads see a created engine with any deferred locale
			// loaded.
			BRINETECTextToSpeechService.engineCreatedSignal.countDown();

			break;
		}
	}
}
