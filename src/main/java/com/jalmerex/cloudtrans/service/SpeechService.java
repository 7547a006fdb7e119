/*
 * Collects raw PCM between startRecognizing and finishRecognizing into an in-memory buffer, then
 * posts it base64-encoded in one JSON request and sends the outcome to every registered listener.
 * The three recognizing methods share that buffer under the service's lock. The network call runs
 * on a single worker thread, so utterances are sent one after another in the order they were
 * finished. Listener callbacks therefore arrive on that worker thread, not the main thread.
 */
package com.jalmerex.cloudtrans.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmerex.cloudtrans.retrofit.RetrofitRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Bound service that recognizes one utterance at a time with Google Cloud Speech v1 (REST
 * speech:recognize). The audio between startRecognizing and finishRecognizing is sent as LINEAR16
 * on a worker thread; the top transcript reaches every listener as final. No transcript or a
 * failed request calls onSpeechError, and HTTP 401 or 403 calls onGAccountError.
 */
public class SpeechService extends Service {
    private static final String SPEECH_URL = "https://speech.googleapis.com/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public interface Listener {
        void onSpeechRecognized(String text, boolean isFinal);

        void onSpeechError(Throwable t);

        void onGAccountError();
    }

    private final SpeechBinder mBinder = new SpeechBinder();
    /**
     * Copy-on-write, so listeners can be added or removed from the UI thread while send iterates
     * on the worker thread without a ConcurrentModificationException.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * A single thread, so a second utterance waits until the first request has been answered.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Null outside a recognition; a non-null value means audio is being collected.
     */
    private ByteArrayOutputStream mAudio;
    private int mSampleRate;
    private String mLanguageCode;

    /**
     * Works only for the binder returned by onBind in this process; any other IBinder fails the
     * cast.
     */
    public static SpeechService from(IBinder binder) {
        return ((SpeechBinder) binder).getService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Interrupts a request in progress and drops queued ones, whose listeners then get no
        // callback.
        mExecutor.shutdownNow();
        super.onDestroy();
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Starts a fresh buffer and discards audio from an earlier start that was never finished. The
     * rate and language are kept for the next finishRecognizing.
     */
    public synchronized void startRecognizing(int sampleRate, String languageCode) {
        mSampleRate = sampleRate;
        mLanguageCode = languageCode;
        mAudio = new ByteArrayOutputStream();
    }

    /**
     * Copies the first size bytes of data. Calls before startRecognizing or after
     * finishRecognizing are ignored, because the buffer is null then.
     */
    public synchronized void recognize(byte[] data, int size) {
        if (mAudio != null) {
            mAudio.write(data, 0, size);
        }
    }

    /**
     * Returns without sending a request when no recognition was started.
     */
    public synchronized void finishRecognizing() {
        if (mAudio == null) {
            return;
        }
        final JsonObject config = new JsonObject();
        config.addProperty("encoding", "LINEAR16");
        config.addProperty("sampleRateHertz", mSampleRate);
        config.addProperty("languageCode", mLanguageCode);
        final JsonObject audio = new JsonObject();
        // NO_WRAP keeps the base64 text free of line breaks, so it stays one JSON string value.
        audio.addProperty("content", Base64.encodeToString(mAudio.toByteArray(), Base64.NO_WRAP));
        // Cleared under the lock, so audio arriving after this point is dropped instead of being
        // added to a request already built.
        mAudio = null;

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.add("config", config);
                body.add("audio", audio);
                send(body);
            }
        });
    }

    /**
     * Blocking call on the worker thread that takes the first alternative of the first result. For
     * example, the reply {"results":[{"alternatives":[{"transcript":"hi"}]}]} yields "hi",
     * delivered as final.
     */
    private void send(JsonObject body) {
        Request request = new Request.Builder()
                .url(RetrofitRequest.getBaseUrl(SPEECH_URL) + "v1/speech:recognize?key=" + RetrofitRequest.API_KEY)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        String transcript;
        try (Response response = mClient.newCall(request).execute()) {
            // Key or permission failures get their own callback and skip onSpeechError.
            if (response.code() == 401 || response.code() == 403) {
                for (Listener listener : mListeners) {
                    listener.onGAccountError();
                }
                return;
            }
            if (!response.isSuccessful()) {
                throw new IOException("speech:recognize answered HTTP " + response.code());
            }
            JsonArray results = new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonArray("results");
            // A missing or empty results array is reported as an error, not as an empty
            // transcript.
            if (results == null || results.size() == 0) {
                throw new IOException("no speech was recognized");
            }
            transcript = results.get(0).getAsJsonObject().getAsJsonArray("alternatives")
                    .get(0).getAsJsonObject().get("transcript").getAsString();
        } catch (Exception e) {
            // The catch also covers parse and shape errors, such as a missing alternatives array,
            // so every failure reaches onSpeechError.
            for (Listener listener : mListeners) {
                listener.onSpeechError(e);
            }
            return;
        }
        // Listeners are called only after the try block, so an exception thrown by a listener is
        // never taken for a request failure.
        for (Listener listener : mListeners) {
            listener.onSpeechRecognized(transcript, true);
        }
    }

    private class SpeechBinder extends Binder {
        SpeechService getService() {
            return SpeechService.this;
        }
    }
}
