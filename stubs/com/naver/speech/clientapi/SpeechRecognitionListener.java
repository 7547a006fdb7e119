// Stand-in for the remote speech-recognition SDK's listener (not served by a registry): the
// events its recognizer reports.
package com.naver.speech.clientapi;

public interface SpeechRecognitionListener {

    void onInactive();

    void onReady();

    void onVoiceRecorded(short[] speech);

    void onPartialResult(String partialResult);

    void onResult(SpeechRecognitionResult finalResult);

    void onError(int errorCode);
}
