/*
 * Robolectric tests for helpers that SpeechActivity builds on. They cover DeviceUtil's language
 * picks from the default Locale and preferences, and SpeechAdapter's row rules, read from its list
 * through reflection. They also check FFT on a known cosine and VoiceRecordManager's start, voice,
 * end and error callbacks. The record helper installs a scripted ShadowAudioRecord source,
 * collects callbacks into a list that this thread polls and stops the recorder before returning.
 */
package com.jalmerex.cloudtrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalmerex.cloudtrans.data.item.Speech;
import com.jalmerex.cloudtrans.utils.DeviceUtil;
import com.jalmerex.cloudtrans.utils.PreferenceUtil;
import com.jalmerex.cloudtrans.view.adapter.SpeechAdapter;
import com.jalmerex.cloudtrans.voice.Complex;
import com.jalmerex.cloudtrans.voice.FFT;
import com.jalmerex.cloudtrans.voice.VoiceRecordManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** Rules the main screen rests on: language defaults, list rows, the FFT and the recorder's voice detection. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void languageDefaultsAndLookups() {
        Context context = RuntimeEnvironment.getApplication();
        // Locale.setDefault is JVM-wide, so the device locale is saved here and restored in
        // finally for the tests that follow.
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es", "ES"));
            assertEquals("es", DeviceUtil.getSourceTransCode(context));
            assertEquals("en", DeviceUtil.getTargetTransCode(context));
            Locale.setDefault(new Locale("zh", "TW"));
            assertEquals("Chinese (Traditional)", DeviceUtil.getSourceTitle(context));
            Locale.setDefault(new Locale("ru", "RU"));
            // For a Russian locale both codes come out as the en-to-ko pair that
            // SpeechActivityTest sees on a fresh start.
            assertEquals("en", DeviceUtil.getSourceTransCode(context));
            assertEquals("ko", DeviceUtil.getTargetTransCode(context));
        } finally {
            Locale.setDefault(device);
        }
        // Set after the locale is restored: Latin has no speech code, while the index follows the
        // stored code to Latin's position in langTitleArr.
        PreferenceUtil.getInstance(context).setTargetTransCode("la");
        assertEquals("", DeviceUtil.getTargetSpeechCode(context));
        assertEquals(CloudTransApp.langTitleArr.indexOf("Latin"), DeviceUtil.getTargetIdx(context));
        // The source, which this test never stored, still maps to the en-US speech code.
        assertEquals("en-US", DeviceUtil.getSourceSpeechCode(context));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void adapterLoadsChangesAndRemovesRows() throws Exception {
        SpeechAdapter adapter = new SpeechAdapter(null);
        adapter.change(new Speech("lost", "", "", false));
        // change on an empty list has no row to replace, so the count stays 0.
        assertEquals(0, adapter.getItemCount());

        adapter.add(new Speech("Hello", "Hola", "es", false));
        adapter.add(new Speech("Speak now…", "", "", true));
        // This replaces the placeholder at index 1. The row takes the new texts yet ends with
        // isTarget true, as the placeholder had, though the Speech passed in had false.
        adapter.change(new Speech("Good", "Bueno", "es", false));
        Field field = SpeechAdapter.class.getDeclaredField("mSpeechList");
        field.setAccessible(true);
        // rows is the adapter's live list, so the later asserts on it see each later add, remove
        // and setData.
        List<Speech> rows = (List<Speech>) field.get(adapter);
        Speech last = rows.get(1);
        assertEquals("Bueno", last.targetSpeech);
        assertTrue(last.isTarget);
        // A finished last row is not removed: the count stays 2.
        adapter.removeLast();
        assertEquals(2, adapter.getItemCount());

        adapter.add(new Speech("Type a sentence…", "", "", false));
        // A trailing typing prompt is removed, taking the count from 3 back to 2.
        adapter.removeLast();
        assertEquals(2, adapter.getItemCount());

        adapter.remove(0);
        assertEquals("Good", rows.get(0).sourceSpeech);
        adapter.setData(Collections.singletonList(new Speech("Hi", "", "", false)));
        // setData adds to the same list instead of replacing it: Good stays at 0 and Hi lands at
        // 1, for a count of 2.
        assertEquals(2, adapter.getItemCount());
        assertEquals("Hi", rows.get(1).sourceSpeech);
    }

    @Test
    public void fftOfCosineHasItsTwoBins() {
        Complex[] x = new Complex[8];
        for (int n = 0; n < 8; n++) {
            // One full cosine cycle over 8 points; its DFT has magnitude N/2 = 4 in bin 1 and its
            // mirror bin 7, and 0 elsewhere within 1e-9.
            x[n] = new Complex(Math.cos(2 * Math.PI * n / 8), 0);
        }
        Complex[] y = FFT.fft(x);
        for (int k = 0; k < 8; k++) {
            assertEquals(k == 1 || k == 7 ? 4 : 0, y[k].abs(), 1e-9);
        }
    }

    @Test
    public void recorderEndsVoiceAfterTwoSecondsOfSilenceCountedInSamples() throws Exception {
        List<String> events = record(new ShadowAudioRecord.AudioRecordSource() {
            boolean spoken;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i += 2) {
                    data[offset + i] = 0;
                    data[offset + i + 1] = (byte) (spoken ? 0 : 0x40); // 16384, then silence
                }
                spoken = true;
                return size;
            }
        }, "end");
        // 512 loud samples, then 63 silent buffers: 32256 samples of silence pass 2 s at 16 kHz.
        assertEquals("start", events.get(0));
        // Each read fills one 512-sample buffer: the loud one plus 63 silent ones give 64 voice
        // events. After 62 silent buffers only 31744 samples have passed, short of the 32000 in 2
        // s, so the end comes with the 63rd.
        assertEquals(64, events.subList(0, events.indexOf("end")).stream().filter("voice"::equals).count());

        assertEquals("error", record(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // -3 is AudioRecord.ERROR_INVALID_OPERATION; a failed first read must give error
                // as the first event, before any start.
                return -3;
            }
        }, "error").get(0));
    }

    /** Records from the source until the event comes, and returns the events so far. */
    private static List<String> record(ShadowAudioRecord.AudioRecordSource source, String until) throws Exception {
        ShadowAudioRecord.setSource(source);
        // Callbacks append to this list while this thread polls it, so reads need a list that
        // tolerates concurrent writes.
        List<String> events = new CopyOnWriteArrayList<>();
        VoiceRecordManager recorder = new VoiceRecordManager(new VoiceRecordManager.RecordingCallback() {
            public void onVoiceStart() { events.add("start"); }
            public void onVoice(byte[] data, int size) { events.add("voice"); }
            public void onVoiceEnd() { events.add("end"); }
            public void onVoiceError() { events.add("error"); }
        });
        recorder.start();
        // Waits at most 500 × 10 ms = 5 s and returns the events so far if the awaited one never
        // arrives, leaving the asserts to fail.
        for (int i = 0; i < 500 && !events.contains(until); i++) {
            Thread.sleep(10);
        }
        // Stopped before returning so the recorder does not keep reading from the source the next
        // call installs.
        recorder.stop();
        return events;
    }
}
