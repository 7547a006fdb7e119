/*
 * Turns the Naver SDK's listener callbacks into Handler messages, so they are handled on the
 * handler's thread instead of the SDK's. The R.id values serve only as message codes. The receiver
 * must switch on them and cast obj by kind: short[] for recorded audio, String for partial text,
 * SpeechRecognitionResult for the final result and Integer for an error code.
 */
package com.jalmerex.cloudtrans.voice;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.jalmerex.cloudtrans.R;
import com.naver.speech.clientapi.SpeechRecognitionListener;
import com.naver.speech.clientapi.SpeechRecognitionResult;
import com.naver.speech.clientapi.SpeechRecognizer;

/**
 * Owns the Naver SDK recognizer and listens to it, forwarding each event to the handler as a
 * Message whose what is the matching R.id and whose obj carries the event's data.
 */
public class NaverRecognizer implements SpeechRecognitionListener {
    private final Handler mHandler;
    private final SpeechRecognizer mRecognizer;

    public NaverRecognizer(Activity activity, Handler handler, String clientId) {
        mHandler = handler;
        mRecognizer = new SpeechRecognizer(activity, clientId);
        mRecognizer.setSpeechRecognitionListener(this);
    }

    /**
     * Exposed so the owner can drive the SDK recognizer; this class itself only registers as its
     * listener.
     */
    public SpeechRecognizer getSpeechRecognizer() {
        return mRecognizer;
    }

    /**
     * Message.obtain reuses a pooled message, and sendToTarget queues it on the handler's looper.
     */
    private void send(int what, Object obj) {
        Message.obtain(mHandler, what, obj).sendToTarget();
    }

    @Override
    public void onInactive() {
        send(R.id.clientInactive, null);
    }

    @Override
    public void onReady() {
        send(R.id.clientReady, null);
    }

    @Override
    public void onVoiceRecorded(short[] speech) {
        send(R.id.audioRecording, speech);
    }

    @Override
    public void onPartialResult(String partialResult) {
        send(R.id.partialResult, partialResult);
    }

    @Override
    public void onResult(SpeechRecognitionResult finalResult) {
        send(R.id.finalResult, finalResult);
    }

    @Override
    public void onError(int errorCode) {
        // The int is boxed to an Integer so it can travel in obj.
        send(R.id.recognitionError, errorCode);
    }
}
