// Stand-in for the remote speech-recognition SDK's result: the candidate texts, best first.
package com.naver.speech.clientapi;

import java.util.List;

public class SpeechRecognitionResult {

    private final List<String> mResults;

    public SpeechRecognitionResult(List<String> results) {
        mResults = results;
    }

    public List<String> getResults() {
        return mResults;
    }
}
