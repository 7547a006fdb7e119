/*
 * Drives SpeechActivity end to end under Robolectric. Each test gets a fresh activity from
 * AppHost, with requests going to CloudApiServer, then acts through clicks, the language dialog,
 * toolbar icons, the drawer and back presses. It checks rows, toasts, preferences and the media
 * player. Private state such as mSpeechList, the EditText, the recorder, the player and
 * naverRecognizer is read by reflection through field(). Translation and recognition reply on
 * other threads, so those checks go through AppHost.waitFor, and every UI helper idles the main
 * looper after acting so posted work runs before the next assert.
 */
package com.jalmerex.cloudtrans.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalmerex.cloudtrans.AppHost;
import com.jalmerex.cloudtrans.CloudTransApp;
import com.jalmerex.cloudtrans.R;
import com.jalmerex.cloudtrans.data.item.Speech;
import com.jalmerex.cloudtrans.retrofit.RetrofitRequest;
import com.jalmerex.cloudtrans.utils.PreferenceUtil;
import com.jalmerex.cloudtrans.view.adapter.SpeechAdapter;
import com.jalmerex.cloudtrans.view.dialog.CustomAlertDialog;
import com.jalmerex.cloudtrans.voice.NaverRecognizer;
import com.jalmerex.cloudtrans.voice.VoiceRecordManager;
import com.naver.speech.clientapi.SpeechRecognitionResult;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SpeechActivityTest {
    private SpeechActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 means any free port; the server is created once per JVM, so later setUps reuse
        // it.
        AppHost.startServer(0);
        // Gives every data source a 1000 ms length and no preparation delay, so assertPlayed can
        // see a player reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = (SpeechActivity) AppHost.launch();
    }

    @After
    public void tearDown() {
        AppHost.idle();
    }

    @Test
    public void startShowsLanguagesAndVersion() {
        assertEquals("English", text(R.id.sourceBtn));
        assertEquals("Korean", text(R.id.targetBtn));
        assertEquals("Ver 1.0", text(R.id.naviVersion));
    }

    @Test
    public void sourceLanguageSetsCodeTitleSizeAndSpeech() {
        pick(R.id.sourceBtn, "Latin");
        assertEquals("la", PreferenceUtil.getInstance(activity).getSourceTransCode());
        assertEquals("Latin", text(R.id.sourceBtn));
        // Speech comes from the source side, so a source without speech support dims and disables
        // the audio button.
        assertSpeech(false);
        assertEquals("Speech input is not supported for this language.", ShadowToast.getTextOfLatestToast());

        pick(R.id.sourceBtn, "Chinese (Simplified)");
        // Dividing the pixel size by density turns it back into dp (sp at font scale 1), so this
        // long title is set at 11.
        assertEquals(11, ((Button) view(R.id.sourceBtn)).getTextSize() / activity.getResources().getDisplayMetrics().density, 0.01);
        assertSpeech(true);
    }

    @Test
    public void targetLanguageCountsForSpeechOnlyWhenRotated() {
        pick(R.id.targetBtn, "Latin");
        assertEquals("la", PreferenceUtil.getInstance(activity).getTargetTransCode());
        assertEquals("Latin", text(R.id.targetBtn));
        // With the arrow at 0 the target side is not spoken, so a Latin target leaves speech
        // enabled; after the arrow turns, the target's support decides.
        assertSpeech(true);

        click(R.id.arrowButton);
        assertSpeech(false);
        pick(R.id.targetBtn, "German");
        assertSpeech(true);
    }

    @Test
    public void arrowSwapsSpokenSideUnlessTyping() {
        pick(R.id.targetBtn, "Latin");
        click(R.id.arrowButton);
        // A rotation of 180 marks the reversed direction, and 0 the original one.
        assertEquals(180, view(R.id.arrowButton).getRotation(), 0);
        assertSpeech(false);
        click(R.id.arrowButton);
        assertEquals(0, view(R.id.arrowButton).getRotation(), 0);
        assertSpeech(true);

        tapToolbarIcon("expand");
        click(R.id.arrowButton);
        // Typing mode blocks the turn: the rotation stays 0 and only the toast appears.
        assertEquals(0, view(R.id.arrowButton).getRotation(), 0);
        assertEquals("The direction cannot change while recording or typing.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedTextIsTranslatedListedAndPlayed() throws Exception {
        setLanguages("en", "es");
        tapToolbarIcon("expand");
        assertEquals("Type a sentence…", rows().get(0).sourceSpeech);

        type("Where is the station");
        // The translation returns asynchronously; two rows mean the finished one plus a new typing
        // prompt at the end.
        assertTrue(AppHost.waitFor(() -> rows().size() == 2));
        assertEquals("Where is the station", rows().get(0).sourceSpeech);
        // The message argument shows the actual translation on failure; startsWith avoids tying
        // the test to its full wording.
        assertTrue(rows().get(0).targetSpeech, rows().get(0).targetSpeech.startsWith("Dónde"));
        assertEquals("Type a sentence…", rows().get(1).sourceSpeech);
        assertPlayed(rows().get(0).targetSpeech, "es");
    }

    @Test
    public void typedTextRules() throws Exception {
        setLanguages("en", "es");
        tapToolbarIcon("expand");
        type("");
        AppHost.idle();
        // Empty text sends nothing: only the prompt row remains.
        assertEquals(1, rows().size());

        collapseAndRotate();
        type("Hola");
        assertTrue(AppHost.waitFor(() -> rows().size() == 2));
        assertEquals("Hello", rows().get(0).targetSpeech);
        // With the direction reversed, typed text is taken as the target language, so es is
        // translated back to en and the row is marked isTarget.
        assertTrue(rows().get(0).isTarget);

        setLanguages("en", "ko");
        type("Hello");
        // CloudApiServer answers 400 for the en/ko pair, so no row change can be waited for; the
        // real-time sleep gives the failed request time to return before checking.
        Thread.sleep(1000);
        AppHost.idle();
        assertEquals("Type a sentence…", rows().get(1).sourceSpeech);
        assertEquals(2, rows().size());
        assertFalse(activity.isFinishing());
    }

    /** Cancels typing, which collapses the toolbar, turns the arrow and opens typing again. */
    private void collapseAndRotate() {
        tapToolbarIcon("cancel");
        click(R.id.arrowButton);
        tapToolbarIcon("expand");
    }

    @Test
    public void spokenTextIsRecognizedTranslatedAndPlayed() throws Exception {
        setLanguages("en", "es");
        speak();
        click(R.id.audioButton);
        assertEquals("Speak now…", rows().get(0).sourceSpeech);
        assertTrue(AppHost.waitFor(() -> !rows().get(0).targetSpeech.isEmpty()));
        // Only the end of the transcript is checked, so recognition output that differs at the
        // start still passes.
        assertTrue(rows().get(0).sourceSpeech, rows().get(0).sourceSpeech.endsWith("is the train station"));
        // The silence fed after the WAV must have ended the recording by the time the row is
        // filled.
        assertFalse(((VoiceRecordManager) field(activity, "mVoiceRecordManger")).isRecording());
        assertPlayed(rows().get(0).targetSpeech, "es");
    }

    @Test
    public void spokenTextRules() throws Exception {
        click(R.id.audioButton);
        assertEquals(1, rows().size());
        click(R.id.audioButton);
        // A second click stops recording and takes the prompt row away again.
        assertEquals(0, rows().size());

        PreferenceUtil.getInstance(activity).setSpeechCount(10);
        click(R.id.audioButton);
        assertEquals(0, rows().size());
        // At a stored count of 10 a click adds no row, though the count still rises to 11.
        assertEquals(11, PreferenceUtil.getInstance(activity).getSpeechCount());

        assertEquals("Speech was not recognized. Please try again.", speakTo(500));
        // Each status must map to its own toast: 500 to the retry message and 401 to the
        // credentials message.
        assertEquals("The speech service refused the credentials.", speakTo(401));
    }

    /** Speaks to a server that answers every request with the status; returns the toast. */
    private String speakTo(int status) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes(); // answering mid-upload would break the pipe
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        // The URL property is swapped for this run and restored in finally, so later tests in this
        // JVM reach CloudApiServer even when an assert fails here.
        String standIn = System.getProperty(RetrofitRequest.API_URL_PROPERTY);
        System.setProperty(RetrofitRequest.API_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // Cleared so the null check below waits for this run's toast, not for one left by an
            // earlier call.
            ShadowToast.reset();
            speak();
            click(R.id.audioButton);
            assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
            // A failed recognition leaves no row behind.
            assertEquals(0, rows().size());
            return ShadowToast.getTextOfLatestToast();
        } finally {
            System.setProperty(RetrofitRequest.API_URL_PROPERTY, standIn);
            server.stop(0);
        }
    }

    @Test
    public void rowSpeakerReplaysAndLongPressCopies() throws Exception {
        SpeechAdapter adapter = (SpeechAdapter) ((RecyclerView) view(R.id.rvSpeech)).getAdapter();
        adapter.add(new Speech("Hello", "Hola", "es", false));
        // Idling lets the RecyclerView lay out, so a view holder exists at position 0.
        AppHost.idle();
        View row = ((RecyclerView) view(R.id.rvSpeech)).findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.sourceSpeaker).performClick();
        assertPlayed("Hola", "es");

        row.findViewById(R.id.sourceLayout).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The long press copies the target text Hola, not the source Hello.
        assertEquals("Hola", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void drawerItemsStartTheirIntentsAndClose() throws Exception {
        Intent email = fromDrawer(R.id.naviEmailLayout);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("contact@app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(AboutActivity.class.getName(), fromDrawer(R.id.naviAboutLayout).getComponent().getClassName());
        assertEquals("market://details?id=com.jalmerex.cloudtrans", fromDrawer(R.id.naviStoreLayout).getDataString());
    }

    /** Opens the drawer, taps the item and sees the drawer close; returns the intent started. */
    private Intent fromDrawer(int id) throws InterruptedException {
        openDrawer();
        click(id);
        // The drawer must have closed before reading the intent; getNextStartedActivity removes it
        // from the queue, so each call returns the next one started.
        assertTrue(drawerSettles(false));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void backClosesDrawerThenAsksBeforeExit() throws Exception {
        openDrawer();
        activity.onBackPressed();
        assertTrue(drawerSettles(false));
        // The first back press only closes the drawer and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        tapToolbarIcon("expand");
        activity.onBackPressed();
        // In typing mode the back press opens the exit dialog instead of finishing.
        AppHost.idle();
        CustomAlertDialog dialog = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        // A one-element array, because a lambda may only capture effectively final locals.
        boolean[] custom = {false};
        dialog.setCustomClickListener((shown, button) -> custom[0] = true);
        dialog.findViewById(R.id.alert_two_button_custom_btn).performClick();
        AppHost.idle();
        assertTrue(custom[0]);
        dialog.findViewById(R.id.alert_two_button_close_btn).performClick();
        AppHost.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Closing the dialog keeps the activity and the typing prompt row.
        assertEquals("Type a sentence…", rows().get(0).sourceSpeech);

        activity.onBackPressed();
        AppHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_two_button_confirm_btn).performClick();
        // On the second back press, confirming the dialog finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void naverResultFillsAndTranslatesTheRow() throws Exception {
        setLanguages("en", "es");
        click(R.id.audioButton);
        NaverRecognizer naver = (NaverRecognizer) field(activity, "naverRecognizer");
        // The result is fed straight to onResult, bypassing audio; the server then translates the
        // filled source row from hello to hola.
        naver.onResult(new SpeechRecognitionResult(Collections.singletonList("hello")));
        assertTrue(AppHost.waitFor(() -> "hola".equals(rows().get(0).targetSpeech)));
        assertEquals("hello", rows().get(0).sourceSpeech);
    }

    private void openDrawer() throws InterruptedException {
        ((DrawerLayout) view(R.id.drawerLayout)).openDrawer(GravityCompat.START);
        assertTrue(drawerSettles(true));
    }

    /** Runs the drawer's scroll, as a drawn frame would, until it is open or closed. */
    private boolean drawerSettles(boolean open) throws InterruptedException {
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawerLayout);
        // Each poll runs one settling step and checks the state, for at most 30 s; the result is
        // false if the drawer never settles.
        return AppHost.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        AppHost.idle();
    }

    private void assertSpeech(boolean supported) {
        // Alpha and clickability are checked together: 1 and clickable for supported speech, 0.5
        // and not clickable otherwise.
        assertEquals(supported ? 1f : 0.5f, view(R.id.audioButton).getAlpha(), 0);
        assertEquals(supported, view(R.id.audioButton).isClickable());
    }

    private void pick(int buttonId, String title) {
        click(buttonId);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog is selected by the title's position in langTitleArr, so the dialog's list
        // must follow that order.
        dialog.setSelectedIndex(CloudTransApp.langTitleArr.indexOf(title));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
    }

    private void setLanguages(String source, String target) {
        // Writes the codes straight to preferences without the dialog, so the button titles stay
        // as they were.
        PreferenceUtil.getInstance(activity).setSourceTransCode(source);
        PreferenceUtil.getInstance(activity).setTargetTransCode(target);
    }

    private void tapToolbarIcon(String description) {
        ArrayList<View> icons = new ArrayList<>();
        // get(0) throws IndexOutOfBoundsException when the toolbar shows no icon with that
        // description.
        view(R.id.toolbar).findViewsWithText(icons, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        icons.get(0).performClick();
        AppHost.idle();
    }

    private void type(String text) throws Exception {
        EditText edit = (EditText) field(activity, "mEditTransText");
        edit.setText(text);
        // Fires the editor action as the keyboard's done key would, which is what submits the
        // text.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @SuppressWarnings("unchecked")
    private List<Speech> rows() {
        try {
            return (List<Speech>) field(((RecyclerView) view(R.id.rvSpeech)).getAdapter(), "mSpeechList");
        } catch (Exception e) {
            // Wrapped unchecked because this runs inside waitFor's BooleanSupplier, which cannot
            // throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Feeds the recorder the WAV under test resources, then silence. */
    private void speak() throws Exception {
        byte[] wav;
        try (InputStream in = getClass().getResourceAsStream("/speech.wav")) {
            wav = in.readAllBytes();
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Starts after the 44-byte WAV header, the same size CloudApiServer.wav writes, so
            // only PCM samples reach the recorder.
            int position = 44;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) {
                    // Once the WAV is used up, every read returns zeros, so the recorder's
                    // two-second silence rule can end the voice.
                    data[offset + i] = position < wav.length ? wav[position++] : 0;
                }
                return size;
            }
        });
    }

    private void assertPlayed(String text, String code) throws Exception {
        // The expected data source must equal exactly the URL the app builds from the URL-encoded
        // text and the language code.
        DataSource tts = DataSource.toDataSource("http://translate.google.com/translate_tts?ie=UTF-8&tl=" + code
                + "&q=" + URLEncoder.encode(text, "utf-8") + "&client=tw-ob");
        assertTrue(AppHost.waitFor(() -> {
            try {
                MediaPlayer player = (MediaPlayer) field(activity, "mMediaPlayer");
                // Re-read on every poll, since the field is null before the first playback.
                return player != null && tts.equals(shadowOf(player).getDataSource())
                        && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, so a field inherited from a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
