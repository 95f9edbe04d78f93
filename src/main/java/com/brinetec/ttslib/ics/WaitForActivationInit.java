/*
 * Background poller that connects to the local socket address from EngineConnector, writes
 * "exists" and reads two bytes, then posts MSG_INIT to the service's init handler. On an
 * IOException it closes the socket and pauses up to 100 ms before retrying, so it loops until a
 * connection succeeds.
 */
package com.brinetec.ttslib.ics;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Message;
import android.util.Log;

import com.brinetec.tts.commonlib.LogLevels;
import com.brinetec.ttslib.engine.EngineConnector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

class WaitForActivationInit implements Runnable{
	final BRINETECTextToSpeechService service;

	WaitForActivationInit(BRINETECTextToSpeechService service) {
		this.service = service;
	}

	@Override
	public void run() {

		while(true){
			if(LogLevels.isLevelTwoEnabled)
				Log.d("BRINETECTextToSpeechService", "waiting for socket");
			final LocalSocket socket = new LocalSocket();
			try {
				socket.connect(new LocalSocketAddress(EngineConnector
						.getSocketAddress(service.getApplicationContext())));
				final OutputStream os = socket.getOutputStream();
				final InputStream is = socket.getInputStream();
				os.write("exists".getBytes());
				// The two bytes are read and ignored; read returns -1 at end of stream without
				// throwing, so a peer that closes still counts as success.
				is.read();is.read();
				socket.close();
				if(LogLevels.isLevelTwoEnabled)
					Log.d("BRINETECTextToSpeechService", "socket is ok");
				BRINETECTextToSpeechService.handlerInit.sendMessage(Message.obtain(BRINETECTextToSpeechService.handlerInit,BRINETECTextToSpeechService.MSG_INIT));
				break;
			} catch (IOException e) {
				try {
					socket.close();
				} catch (IOException e1) {
				}
				try {
					// Serves as a pause of up to 100 ms between attempts; an interrupt is ignored
					// and the loop continues.
					BRINETECTextToSpeechService.engineCreatedSignal.await(100, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e1) {
					
				}
			}
		}
	}
}
