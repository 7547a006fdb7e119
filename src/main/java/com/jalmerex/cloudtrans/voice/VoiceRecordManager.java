/*
 * start picks a working sample rate, opens the microphone and hands the AudioRecord to a
 * ProcessVoice thread, which reads buffers until interrupted and calls the RecordingCallback from
 * that thread. stop interrupts the thread and leaves the release to it; forceStop also releases at
 * once. isRecording reports whether a thread is running. Reading waits while a callback runs, so
 * the callbacks must return quickly.
 */
package com.jalmerex.cloudtrans.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records 16-bit mono PCM from the microphone on its own thread, in 1024-byte buffers (512
 * samples, a power of two for the visualizer's FFT), and tells its callback where a voice starts
 * and ends. A buffer whose loudest sample passes the threshold is voice; the voice ends after
 * about 2 s of silence or at the maximum length. Both are counted in samples read, not in wall
 * time, so the result does not depend on how fast the source delivers.
 */
public class VoiceRecordManager {

    public interface RecordingCallback {
        void onVoiceStart();

        void onVoice(byte[] data, int size);

        void onVoiceEnd();

        void onVoiceError();
    }

    /**
     * Tried in this order, and the first rate the device accepts is used, so 16000 wins wherever
     * it is supported.
     */
    private static final int[] SAMPLE_RATE_CANDIDATES = {16000, 11025, 22050, 44100};
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * At 16000 Hz, one 1024-byte buffer holds 512 samples, about 32 ms.
     */
    private static final int BUFFER_SIZE = 1024;
    private static final int AMPLITUDE_THRESHOLD = 1500;
    private static final int SPEECH_TIMEOUT_MILLIS = 2000;
    private static final int MAX_SPEECH_LENGTH_MILLIS = 30 * 1000;

    private final RecordingCallback mCallback;
    private AudioRecord mAudioRecord;
    private Thread mThread;
    /**
     * Set by createAudioRecord before the thread starts, and read by ProcessVoice and through
     * getSampleRate.
     */
    private int mSampleRate;

    public VoiceRecordManager(RecordingCallback callback) {
        mCallback = callback;
    }

    /**
     * When no candidate rate works, onVoiceError is called on the caller's thread and no thread is
     * started.
     */
    public synchronized void start() {
        mAudioRecord = createAudioRecord();
        if (mAudioRecord == null) {
            mCallback.onVoiceError();
            return;
        }
        mAudioRecord.startRecording();
        mThread = new Thread(new ProcessVoice(mAudioRecord), "VoiceRecord");
        mThread.start();
    }

    /**
     * Ends recording; the recording thread releases its AudioRecord when it sees the interrupt.
     */
    public synchronized void stop() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
        // The field is dropped here but the record is not released; the thread releases it after
        // its loop ends.
        mAudioRecord = null;
    }

    /**
     * Ends recording and releases the AudioRecord at once.
     */
    public synchronized void forceStop() {
        // Taken before stop() clears the field.
        AudioRecord audioRecord = mAudioRecord;
        stop();
        if (audioRecord != null) {
            audioRecord.release();
        }
    }

    public synchronized boolean isRecording() {
        return mThread != null;
    }

    /**
     * Meaningful only after a successful start; it is 0 before the first one.
     */
    public int getSampleRate() {
        return mSampleRate;
    }

    private AudioRecord createAudioRecord() {
        for (int sampleRate : SAMPLE_RATE_CANDIDATES) {
            int minSize = AudioRecord.getMinBufferSize(sampleRate, CHANNEL, ENCODING);
            // A non-positive size is an error code for a rate or format the device does not
            // support.
            if (minSize <= 0) {
                continue;
            }
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, CHANNEL, ENCODING,
                    Math.max(minSize, BUFFER_SIZE));
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                mSampleRate = sampleRate;
                return audioRecord;
            }
            // A record that failed to initialize is released before the next rate is tried.
            audioRecord.release();
        }
        return null;
    }

    private class ProcessVoice implements Runnable {
        private final AudioRecord mRecord;
        private final byte[] mBuffer = new byte[BUFFER_SIZE];
        private long mSamplesRead;
        /**
         * Sample count at which the current voice began, or -1 while waiting for voice.
         */
        private long mVoiceStartedAt = -1;
        private long mLastVoiceHeardAt;

        ProcessVoice(AudioRecord record) {
            mRecord = record;
        }

        @Override
        public void run() {
            // Example at 16000 Hz: the timeout is 32000 samples and the maximum is 480000, so 63
            // quiet 512-sample buffers end a voice.
            long timeoutSamples = (long) mSampleRate * SPEECH_TIMEOUT_MILLIS / 1000;
            long maxSamples = (long) mSampleRate * MAX_SPEECH_LENGTH_MILLIS / 1000;
            while (!Thread.currentThread().isInterrupted()) {
                int size = mRecord.read(mBuffer, 0, mBuffer.length);
                // Checked again after the blocking read, so a buffer read after stop is not
                // delivered.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                // A negative read is an AudioRecord error code; the loop ends and the record is
                // released below.
                if (size < 0) {
                    mCallback.onVoiceError();
                    break;
                }
                // Two bytes per 16-bit sample, so a 1024-byte read adds 512.
                mSamplesRead += size / 2;
                if (isHearingVoice(mBuffer, size)) {
                    if (mVoiceStartedAt < 0) {
                        // The start is the count after this buffer, so the length check measures
                        // from the end of the first loud buffer.
                        mVoiceStartedAt = mSamplesRead;
                        mCallback.onVoiceStart();
                    }
                    mCallback.onVoice(mBuffer, size);
                    mLastVoiceHeardAt = mSamplesRead;
                    // A voice longer than the maximum is cut even while still loud; the next loud
                    // buffer starts a new voice.
                    if (mSamplesRead - mVoiceStartedAt > maxSamples) {
                        end();
                    }
                } else if (mVoiceStartedAt >= 0) {
                    // Quiet buffers inside a voice are still passed on, so pauses between words
                    // reach the callback.
                    mCallback.onVoice(mBuffer, size);
                    if (mSamplesRead - mLastVoiceHeardAt > timeoutSamples) {
                        end();
                    }
                }
            }
            // Released on this thread after the loop, whether it ended by interrupt or by a read
            // error.
            mRecord.release();
        }

        private void end() {
            // Resetting to -1 returns to waiting; mLastVoiceHeardAt is rewritten when the next
            // voice starts.
            mVoiceStartedAt = -1;
            mCallback.onVoiceEnd();
        }

        private boolean isHearingVoice(byte[] buffer, int size) {
            // The bound i + 1 < size skips a trailing odd byte.
            for (int i = 0; i + 1 < size; i += 2) {
                // Little-endian: the low byte is masked, the high byte is shifted with its sign,
                // and the sum is cast to short. Bytes 0xDC, 0x05 give 1500, which does not pass
                // the threshold because the test is strictly greater.
                int sample = (short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8));
                if (Math.abs(sample) > AMPLITUDE_THRESHOLD) {
                    return true;
                }
            }
            return false;
        }
    }
}
