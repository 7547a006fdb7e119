// Plain stand-in for the remote speech-recognition SDK's recognizer (a remote service that is not
// reached here). It never starts a recognition, so it reports no events, and initialize, stop
// and release have nothing to do.
package com.naver.speech.clientapi;

import android.app.Activity;

public class SpeechRecognizer {

    public SpeechRecognizer(Activity activity, String clientId) {
    }

    public void setSpeechRecognitionListener(SpeechRecognitionListener listener) {
    }

    public void initialize() {
    }

    public void release() {
    }

    public void stop() {
    }
}
