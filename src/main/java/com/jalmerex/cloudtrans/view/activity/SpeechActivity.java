/*
 * Runs a two-way speech and text translator screen. A spoken phrase is recorded through
 * VoiceRecordManager and streamed to a bound SpeechService, or arrives as NaverRecognizer messages
 * through RecognitionHandler. A typed phrase comes from the expandable toolbar. Either text goes
 * to reqTranslate, whose result updates the list through SpeechAdapter and is spoken by startTts
 * on a single background thread. Shared flags (mRotated, isRecodeMode, isJellyExpend,
 * isRecognized, isAdShow) tie the recording, typing and ad paths together. The service is bound in
 * onResume and unbound in onPause; the recognizer is initialized in onStart and released in
 * onStop.
 */
package com.jalmerex.cloudtrans.view.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cleveroad.audiovisualization.DbmHandler;
import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jalmerex.cloudtrans.CloudTransApp;
import com.jalmerex.cloudtrans.R;
import com.jalmerex.cloudtrans.api.TranslateParam;
import com.jalmerex.cloudtrans.api.vo.TranslateVo;
import com.jalmerex.cloudtrans.data.item.Speech;
import com.jalmerex.cloudtrans.retrofit.RetrofitRequest;
import com.jalmerex.cloudtrans.service.SpeechService;
import com.jalmerex.cloudtrans.utils.DeviceUtil;
import com.jalmerex.cloudtrans.utils.KeyboardUtil;
import com.jalmerex.cloudtrans.utils.PreferenceUtil;
import com.jalmerex.cloudtrans.view.adapter.SpeechAdapter;
import com.jalmerex.cloudtrans.view.dialog.CustomAlertDialog;
import com.jalmerex.cloudtrans.voice.AudioWriterPCM;
import com.jalmerex.cloudtrans.voice.Complex;
import com.jalmerex.cloudtrans.voice.FFT;
import com.jalmerex.cloudtrans.voice.NaverRecognizer;
import com.jalmerex.cloudtrans.voice.VoiceRecordManager;
import com.jalmerex.cloudtrans.widget.DividerDecoration;
import com.naver.speech.clientapi.SpeechRecognitionResult;
import com.transitionseverywhere.Rotate;
import com.transitionseverywhere.TransitionManager;
import com.yalantis.jellytoolbar.listener.JellyListener;
import com.yalantis.jellytoolbar.widget.JellyToolbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class SpeechActivity extends AppCompatActivity {

    /**
     * What codes mHandler handles: a delayed calm-down of the visualizer, and a toast posted from
     * the TTS thread, which cannot show it itself.
     */
    private static final int MSG_DELAY_STOP = 1;
    private static final int MSG_TTS_TOAST = 2;

    @BindView(R.id.audioButton)
    ImageButton mAudioButton;
    @BindView(R.id.visualizer_view)
    GLAudioVisualizationView mVisualizerView;
    @BindView(R.id.sourceBtn)
    Button mSourceBtn;
    @BindView(R.id.targetBtn)
    Button mTargetBtn;
    @BindView(R.id.arrowButton)
    Button mArrowButton;
    @BindView(R.id.speechConstLayout)
    ConstraintLayout mSpeechConstLayout;
    @BindView(R.id.rvSpeech)
    RecyclerView mRvSpeech;
    @BindView(R.id.adView)
    AdView mAdView;
    @BindView(R.id.drawerLayout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.toolbar)
    JellyToolbar mJellyToolbar;
    @BindView(R.id.naviVersion)
    TextView mNaviVersion;

    private ActionBarDrawerToggle mDrawerToggle;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Replaced by a new instance in onVoiceError, so other code must read the field each time
     * rather than keep a copy.
     */
    private VoiceRecordManager mVoiceRecordManger;
    private SpeechService mSpeechService;
    private SpeechAdapter mSpeechAdapter;
    /**
     * Set to null after every release; startTts builds a new player when it finds null.
     */
    private MediaPlayer mMediaPlayer;
    // The one thread that uses mMediaPlayer, so calls and releases take their turn.
    private static final ExecutorService TTS_EXECUTOR = Executors.newSingleThreadExecutor();
    private Context mContext;
    private InterstitialAd mInterstitialAd;
    /**
     * Speech language for the current recording, chosen in startVoiceRecord and read later in
     * onVoiceStart when the service begins recognizing.
     */
    private String curSpeechlangCode;
    private boolean mRotated; // 번역 방향 확인
    /**
     * True from the audio-button press that starts recording until it is stopped by the user, a
     * final result or an error; while true the direction arrow is locked.
     */
    private boolean isRecodeMode;
    /**
     * True while the toolbar's text field is open; typed input and recording are kept mutually
     * exclusive through this flag and isRecodeMode.
     */
    private boolean isJellyExpend;
    private AppCompatEditText mEditTransText;
    private KeyboardUtil mKeyboardUtil;
    /**
     * Set when an interstitial is shown and cleared in onAdClosed; while set, audio-button presses
     * are ignored entirely.
     */
    private boolean isAdShow;
    /**
     * Set once a final result has filled the pending row, so cancelling afterwards must not remove
     * that row.
     */
    private boolean isRecognized;
    /**
     * Receives PCM from VoiceRecordManager, drives the visualizer and forwards the audio to
     * SpeechService.
     */
    private AudioRecordingDbmHandler handler;
    /**
     * Created on the recognizer's clientReady message and closed on clientInactive or
     * recognitionError.
     */
    private AudioWriterPCM writer;
    private NaverRecognizer naverRecognizer;
    private RecognitionHandler recognitionHandler;
    private static final long FINISH_INTERVAL_TIME = 2000;
    private long backPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech);

        // Binding must come before initView and every use of the injected views.
        ButterKnife.bind(this);

        mContext = this;

        // The banner loads once. The interstitial loads now so it is ready by the time the speech
        // counter asks for it.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.banner_full_ad_unit_id));

        AdRequest mFullAdRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(mFullAdRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each interstitial can be shown once, so a new one is loaded as soon as it
                // closes. Clearing isAdShow lets the audio button work again.
                AdRequest mFullAdRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(mFullAdRequest);
                isAdShow = false;
            }
        });

        // initView creates naverRecognizer, which onStart depends on, so it has to run here in
        // onCreate.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with the release in onStop, so the recognizer is live only while the screen is
        // visible.
        naverRecognizer.getSpeechRecognizer().initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVisualizerView.onResume();

        // The listener is attached only once onServiceConnected delivers the binder, so
        // mSpeechService stays null until then.
        bindService(new Intent(this, SpeechService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        mVisualizerView.onPause();

        // The listener is detached before unbinding. Clearing the field makes the recording
        // callbacks skip all service calls while paused.
        if (mSpeechService != null) {
            mSpeechService.removeListener(mSpeechServiceListener);
        }
        unbindService(mServiceConnection);
        mSpeechService = null;

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        naverRecognizer.getSpeechRecognizer().release();
    }

    @Override
    protected void onDestroy() {
        mVisualizerView.release();

        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        // Release is queued on the TTS thread, so it runs after any startTts already queued and
        // never while another task is using the player.
        TTS_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        });
        if (mVoiceRecordManger != null) {
            mVoiceRecordManger.stop();
            mVoiceRecordManger = null;
        }
        if(handler != null){
            handler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer indicator in step with the new configuration, since the activity
        // handles these changes itself.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private void initView() {
        // Both description strings are the app name. syncState draws the indicator to match the
        // drawer's current open state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mJellyToolbar.getToolbar(), R.string.app_name, R.string.app_name);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        mJellyToolbar.setJellyListener(jellyListener);
        mJellyToolbar.getToolbar().setContentInsetStartWithNavigation(0);
        // The decor view is set to lay out fullscreen below, so the toolbar is padded down by the
        // status bar height to stay clear of it.
        mJellyToolbar.getToolbar().setPadding(0, getStatusBarHeight(), 0, 0);
        // The edit field is inflated without a parent and handed to the toolbar as its expandable
        // content; Done on the keyboard triggers a translation.
        mEditTransText = (AppCompatEditText) LayoutInflater.from(this).inflate(R.layout.edit_text, null);
        mEditTransText.setBackgroundResource(R.color.colorTransparent);
        mEditTransText.setHint(R.string.speech_trans_text_hint);
        mJellyToolbar.setContentView(mEditTransText);
        mEditTransText.setOnEditorActionListener(editorActionListener);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        mRvSpeech.setLayoutManager(new LinearLayoutManager(this));
        mRvSpeech.addItemDecoration(new DividerDecoration(mRvSpeech.getContext(), R.drawable.custom_divider));
        mSpeechAdapter = new SpeechAdapter(mOnItemClickListener);
        mRvSpeech.setAdapter(mSpeechAdapter);

        isRecodeMode = false;
        isJellyExpend = false;
        mCompositeDisposable = new CompositeDisposable();
        // The handler must exist before VoiceRecordManager is built with it and before the
        // visualizer links to it.
        handler = new AudioRecordingDbmHandler();
        mVoiceRecordManger = new VoiceRecordManager(handler);
        mVisualizerView.linkTo(handler);

        String sourceCode = DeviceUtil.getSourceSpeechCode(mContext);
        // An empty speech code means the source language cannot be recognized, so the audio button
        // is dimmed to half opacity and made unclickable.
        if (TextUtils.isEmpty(sourceCode)) {
            Toast.makeText(mContext, R.string.notSupportSpeech, Toast.LENGTH_LONG).show();
            mAudioButton.setAlpha(0.5f);
            mAudioButton.setClickable(false);
        } else {
            mAudioButton.setAlpha(1.0f);
            mAudioButton.setClickable(true);
        }

        // source, target box init
        setSourceBtn();
        setTargetBtn();

        recognitionHandler = new RecognitionHandler(SpeechActivity.this);
        naverRecognizer = new NaverRecognizer(this, recognitionHandler, "YOUR_NAVER_CLIENT_ID");

        mNaviVersion.setText(getString(R.string.naviVer) + " " + DeviceUtil.getAppVersion(mContext));
        // A player is ready before the first TTS call, although startTts also builds one if it
        // finds null.
        mMediaPlayer = new MediaPlayer();

        mKeyboardUtil = new KeyboardUtil(this);
        isAdShow = false;
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar height dimension by name. If the resource is not
        // found the id is 0 and the method returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it cancels a recording in progress, removing
        // its placeholder row, and asks before finishing.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            if (isRecodeMode) {
                mSpeechAdapter.removeLast();
                isRecodeMode = false;
                mAudioButton.setImageResource(R.drawable.ic_audio_rec);
                stopVoiceRecord();
            }

            // Shown every time back reaches this branch. Confirm finishes the activity; close only
            // dismisses the dialog.
            new CustomAlertDialog(this, CustomAlertDialog.ALERT_TYPE_NORMAL_NO_TITLE)
                    .setCloseClickListener(new CustomAlertDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new CustomAlertDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog, View view) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void startVoiceRecord() {
        // The spoken side follows the direction: the source language normally, and the target
        // language when mRotated is set.
        if (!mRotated) {
            curSpeechlangCode = DeviceUtil.getSourceSpeechCode(mContext);
        } else {
            curSpeechlangCode = DeviceUtil.getTargetSpeechCode(mContext);
        }

        // stop a recording that was not terminated properly
        if (mVoiceRecordManger.isRecording())
            mVoiceRecordManger.stop();

        // Audio then reaches the service through the callbacks of AudioRecordingDbmHandler,
        // beginning with onVoiceStart.
        mVoiceRecordManger.start();
    }

    private void stopVoiceRecord() {
        // Each part is null-checked because this also runs from error and back paths, possibly
        // after onDestroy has cleared some fields.
        if (naverRecognizer.getSpeechRecognizer() != null)
            naverRecognizer.getSpeechRecognizer().stop();
        if (mVoiceRecordManger != null)
            mVoiceRecordManger.stop();
        if(handler != null)
            handler.stop();
    }

    private void stopVoiceRecordDelay() {
        // The recorder stops at once. The visualizer is calmed 4000 ms later through
        // MSG_DELAY_STOP.
        if (mVoiceRecordManger != null)
            mVoiceRecordManger.stop();
        if(handler != null)
            mHandler.sendEmptyMessageDelayed(MSG_DELAY_STOP, 4000);
    }

    @OnClick({R.id.sourceBtn, R.id.targetBtn, R.id.arrowButton,
            R.id.audioButton, R.id.speechHistoryButton, R.id.naviEmailLayout, R.id.naviAboutLayout, R.id.naviStoreLayout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.sourceBtn:
                // The saved source index preselects the current language in the single-choice
                // list.
                int selSourceIdx = DeviceUtil.getSourceIdx(mContext);
                new MaterialDialog.Builder(mContext)
                        .title(R.string.selectLang)
                        .items(CloudTransApp.langTitleArr)
                        .itemsCallbackSingleChoice(selSourceIdx, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Only the translation code is stored. The speech check below
                                // re-derives support for whichever side will be spoken under the
                                // current direction, so it can disable the button even though the
                                // target side is unchanged.
                                PreferenceUtil.getInstance(mContext).setSourceTransCode(CloudTransApp.langCodeArr.get(which).getTransCode());
                                if (!mRotated) {
                                    if (TextUtils.isEmpty(DeviceUtil.getSourceSpeechCode(mContext))) {
                                        Toast.makeText(mContext, R.string.notSupportSpeech, Toast.LENGTH_LONG).show();
                                        mAudioButton.setAlpha(0.5f);
                                        mAudioButton.setClickable(false);
                                    } else {
                                        mAudioButton.setAlpha(1.0f);
                                        mAudioButton.setClickable(true);
                                    }
                                }else{
                                    if (TextUtils.isEmpty(DeviceUtil.getTargetSpeechCode(mContext))) {
                                        Toast.makeText(mContext, R.string.notSupportSpeech, Toast.LENGTH_LONG).show();
                                        mAudioButton.setAlpha(0.5f);
                                        mAudioButton.setClickable(false);
                                    } else {
                                        mAudioButton.setAlpha(1.0f);
                                        mAudioButton.setClickable(true);
                                    }
                                }
                                setSourceBtn();
                                return true;
                            }
                        })
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .show();
                break;
            case R.id.audioButton:
                // A second press while recording cancels the session. The placeholder row is
                // removed only if no final result has already filled it.
                if (isRecodeMode) {
                    if (!isRecognized) {
                        mSpeechAdapter.removeLast();
                    }
                    isRecodeMode = false;
                    mAudioButton.setImageResource(R.drawable.ic_audio_rec);
                    stopVoiceRecord();
                } else {
                    if (!isAdShow) {
                        // Every tenth press shows an interstitial instead of recording. For
                        // example, a count of 10 shows the ad and is stored as 11, so the next
                        // press records. A count of 0 never shows an ad. If the ad is not loaded
                        // yet, the press does nothing, but the count still advances.
                        int speechCount = PreferenceUtil.getInstance(mContext).getSpeechCount();
                        if (speechCount != 0 && speechCount % 10 == 0) {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                isAdShow = true;
                            } else {
                                Timber.d("The interstitial wasn't loaded yet.");
                            }
                        } else {
                            // The flag is set before collapse, so onToolbarCollapsed sees it and
                            // starts the recording itself after removing the text row.
                            isRecodeMode = true;
                            if (isJellyExpend) {
                                mJellyToolbar.collapse();
                                mEditTransText.getText().clear();
                            } else {
                                mAudioButton.setImageResource(R.drawable.ic_audio_stop);
                                startVoiceRecord();
                                isRecognized = false;

                                // A hint row is added right away; recognition results later hand
                                // the recognized text to the adapter's change().
                                Speech speech = new Speech(getString(R.string.speech_speech_hint), "", "", mRotated);
                                mSpeechAdapter.add(speech);
                                mRvSpeech.scrollToPosition(mSpeechAdapter.getItemCount() - 1);
                            }
                        }
                        PreferenceUtil.getInstance(mContext).setSpeechCount(speechCount + 1);
                    }
                }
                break;
            case R.id.arrowButton:
                // Flipping is refused while recording or typing, because the pending row was
                // created with the old direction.
                if (!isRecodeMode && !isJellyExpend) {
                    TransitionManager.beginDelayedTransition(mSpeechConstLayout, new Rotate());
                    mRotated = !mRotated;
                    // Rotating the arrow by 180 degrees shows the reversed direction; the Rotate
                    // transition animates it.
                    mArrowButton.setRotation(mRotated ? 180 : 0);

                    if(!mRotated){
                        if (TextUtils.isEmpty(DeviceUtil.getSourceSpeechCode(mContext))) {
                            Toast.makeText(mContext, R.string.notSupportSpeech, Toast.LENGTH_LONG).show();
                            mAudioButton.setAlpha(0.5f);
                            mAudioButton.setClickable(false);
                        } else {
                            mAudioButton.setAlpha(1.0f);
                            mAudioButton.setClickable(true);
                        }
                    }else{
                        // When reversed, the target language is the one spoken, so its speech
                        // support decides whether the audio button is enabled.
                        if (TextUtils.isEmpty(DeviceUtil.getTargetSpeechCode(mContext))) {
                            Toast.makeText(mContext, R.string.notSupportSpeech, Toast.LENGTH_LONG).show();
                            mAudioButton.setAlpha(0.5f);
                            mAudioButton.setClickable(false);
                        } else {
                            mAudioButton.setAlpha(1.0f);
                            mAudioButton.setClickable(true);
                        }
                    }
                } else {
                    Toast.makeText(mContext, R.string.speech_modechange_error, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.targetBtn:
                // Mirrors the source branch but stores the target translation code.
                int selTargetIdx = DeviceUtil.getTargetIdx(mContext);
                new MaterialDialog.Builder(mContext)
                        .title(R.string.selectLang)
                        .items(CloudTransApp.langTitleArr)
                        .itemsCallbackSingleChoice(selTargetIdx, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                PreferenceUtil.getInstance(mContext).setTargetTransCode(CloudTransApp.langCodeArr.get(which).getTransCode());
                                if (!mRotated) {
                                    if (TextUtils.isEmpty(DeviceUtil.getSourceSpeechCode(mContext))) {
                                        Toast.makeText(mContext, R.string.notSupportSpeech, Toast.LENGTH_LONG).show();
                                        mAudioButton.setAlpha(0.5f);
                                        mAudioButton.setClickable(false);
                                    } else {
                                        mAudioButton.setAlpha(1.0f);
                                        mAudioButton.setClickable(true);
                                    }
                                }else{
                                    if (TextUtils.isEmpty(DeviceUtil.getTargetSpeechCode(mContext))) {
                                        Toast.makeText(mContext, R.string.notSupportSpeech, Toast.LENGTH_LONG).show();
                                        mAudioButton.setAlpha(0.5f);
                                        mAudioButton.setClickable(false);
                                    } else {
                                        mAudioButton.setAlpha(1.0f);
                                        mAudioButton.setClickable(true);
                                    }
                                }
                                setTargetBtn();
                                return true;
                            }
                        })
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .show();
                break;
            case R.id.naviAboutLayout:
                mDrawerLayout.closeDrawers();
                Intent intent = new Intent(SpeechActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.naviEmailLayout:
                // Email 보내기
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                String mailaddr[] = {
                        "contact@app.example",
                };
                emailIntent.setType("plaine/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, mailaddr);
                startActivity(emailIntent);
                mDrawerLayout.closeDrawers();
                break;
            case R.id.naviStoreLayout:
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                // A market: URI opens the store listing for this app's own package.
                storeIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(storeIntent);
                mDrawerLayout.closeDrawers();
                break;
        }
    }

    private JellyListener jellyListener = new JellyListener() {
        @Override
        public void onToolbarExpanded() {
            // Opening the text field ends any recording first, using the same cancel rules as the
            // audio button.
            if (isRecodeMode) {
                if (!isRecognized) {
                    mSpeechAdapter.removeLast();
                }
                isRecodeMode = false;
                mAudioButton.setImageResource(R.drawable.ic_audio_rec);
                stopVoiceRecord();
            }
            isJellyExpend = true;

            // A text hint row stands for the phrase being typed; onToolbarCollapsed removes it
            // again.
            Speech speech = new Speech(getString(R.string.speech_text_hint), "", "", mRotated);
            mSpeechAdapter.add(speech);
            mRvSpeech.scrollToPosition(mSpeechAdapter.getItemCount() - 1);
            mKeyboardUtil.showKeyboard(mEditTransText);

            super.onToolbarExpanded();
        }

        @Override
        public void onToolbarCollapsed() {
            isJellyExpend = false;
            // Removes the last row, which is expected to be the text hint added on expand or after
            // the latest typed translation.
            mSpeechAdapter.removeLast();

            // isRecodeMode is true here only when the audio button collapsed the toolbar, so
            // recording resumes as that press asked.
            if (isRecodeMode) {
                mAudioButton.setImageResource(R.drawable.ic_audio_stop);
                startVoiceRecord();
                isRecognized = false;

                Speech speech = new Speech(getString(R.string.speech_speech_hint), "", "", mRotated);
                mSpeechAdapter.add(speech);
                mRvSpeech.scrollToPosition(mSpeechAdapter.getItemCount() - 1);
            }
            mKeyboardUtil.hideKeyboard();

            super.onToolbarCollapsed();
        }

        @Override
        public void onCancelIconClicked() {
            mJellyToolbar.collapse();
            mEditTransText.getText().clear();
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only Done with non-empty text triggers a translation. The method returns true for
            // every action, so the editor's default handling never runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String transText = mEditTransText.getText().toString();
                if (!TextUtils.isEmpty(transText)) {
                    String sourceLang = DeviceUtil.getSourceTransCode(mContext);
                    String targetLang = DeviceUtil.getTargetTransCode(mContext);

                    // A typed phrase follows the same direction rule as speech: source to target,
                    // or reversed when mRotated is set.
                    if (!mRotated) {
                        reqTranslate(transText, sourceLang, targetLang);
                    } else {
                        reqTranslate(transText, targetLang, sourceLang);
                    }
                    mEditTransText.setText("");
                }
            }
            return true;
        }
    };

    private void reqTranslate(final String transText, final String source, final String target) {
        Timber.d("reqTranslate source: " + source + ",target: " + target);
        // The call runs on the io scheduler and reports on the main thread. Its disposable goes
        // into mCompositeDisposable, which onDestroy clears so a late result is dropped.
        mCompositeDisposable.add(
                RetrofitRequest.getInstance()
                        .TranslateApi(new TranslateParam(transText, source, target, "nmt"))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<TranslateVo>() {
                            @Override
                            public void onSuccess(@NonNull final TranslateVo translateVo) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Uses only the first translation, and turns the HTML
                                        // apostrophe entity back into a plain apostrophe before
                                        // showing and speaking it.
                                        String translatedText = translateVo.getData().getTranslations().get(0).getTranslatedText().replace("&#39;", "'");
                                        Timber.d("Trans Text : " + translatedText);

                                        Speech speech = new Speech(transText, translatedText, target, mRotated);
                                        mSpeechAdapter.change(speech);
                                        // Speaks the translation in the target code, the language
                                        // the result is in.
                                        startTts(translatedText, target);

                                        // While typing is still open, a new hint row is added so
                                        // the next phrase has its own slot.
                                        if(isJellyExpend) {
                                            Speech newSpeech = new Speech(getString(R.string.speech_text_hint), "", "", mRotated);
                                            mSpeechAdapter.add(newSpeech);
                                            mRvSpeech.scrollToPosition(mSpeechAdapter.getItemCount() - 1);
                                        }
                                    }
                                });
                            }


                            @Override
                            public void onError(@NonNull Throwable e) {
                                // Failures are only logged; the pending row keeps its previous
                                // content.
                                Timber.d("Trans Error : " + e);
                            }
                        })
        );
    }

    /**
     * Runs on the TTS thread because prepare() fetches the audio over the network and blocks. Only
     * one player is shared, so a new call waits for the one before it and stops whatever is playing.
     */
    private void startTts(final String str, final String langCode) {
        TTS_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("TTS LangCode : " + langCode);
                    // The text is URL-encoded as UTF-8 so spaces and non-ASCII characters survive
                    // in the query string.
                    String encodeStr = URLEncoder.encode(str, "utf-8");
                    URI uri = new URI("http://translate.google.com/translate_tts?ie=UTF-8&tl=" + langCode + "&q=" + encodeStr + "&client=tw-ob");

                    // A null player means an earlier completion, error or destroy released it, so
                    // a new one is built.
                    if(mMediaPlayer == null) mMediaPlayer = new MediaPlayer();
                    if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
                    // reset returns the player to its idle state, which setDataSource requires
                    // whatever state the previous call left it in.
                    mMediaPlayer.reset();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setDataSource(uri.toASCIIString());
                    // Blocking prepare is acceptable only because this runs on TTS_EXECUTOR and
                    // not on the UI thread.
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    // After playback the player is released on the TTS thread and set to null, so
                    // the next call builds a new one; a call that has meanwhile started it again
                    // keeps it.
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(final MediaPlayer mp) {
                            Timber.d("TTS Complete");
                            TTS_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Leaves the player alone if another call has replaced it or
                                    // started it playing again.
                                    if (mMediaPlayer != mp || mp.isPlaying()) return;
                                    mMediaPlayer.stop();
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                }
                            });
                        }
                    });
                } catch (IllegalArgumentException ex) {
                    // Every failure releases the player and clears the field, so the next call
                    // starts from a new instance.
                    if(mMediaPlayer != null) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    ex.printStackTrace();
                } catch (IllegalStateException ex) {
                    if(mMediaPlayer != null) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    ex.printStackTrace();
                } catch (IOException ex) {
                    if(mMediaPlayer != null) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    // Failing to fetch or read the audio is reported as unsupported speech. The
                    // toast is posted to mHandler because this thread cannot show one.
                    mHandler.sendEmptyMessage(MSG_TTS_TOAST);
                    ex.printStackTrace();
                } catch (Exception ex) {
                    if(mMediaPlayer != null) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Created as a field while the activity is being constructed on the main thread, so it
     * delivers messages on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAY_STOP:
                    // Calms down the visualizer after the delay set in stopVoiceRecordDelay.
                    handler.stop();
                    break;
                case MSG_TTS_TOAST:
                    Toast.makeText(mContext, R.string.speech_tts_notsupport, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };


    /**
     * Plays two roles: it is the visualizer's data source, and VoiceRecordManager's callback that
     * forwards recording events to SpeechService.
     */
    private class AudioRecordingDbmHandler extends DbmHandler<byte[]> implements VoiceRecordManager.RecordingCallback {


        /**
         * Magnitudes are divided by this value to give a 0..1 level; anything larger is clamped to
         * 1.
         */
        private static final float MAX_DB_VALUE = 170;
        /**
         * Reused between frames and reallocated only when the frame size changes.
         */
        private float[] dbs;
        private float[] allAmps;


        @Override
        protected void onDataReceivedImpl(byte[] bytes, int layersCount, float[] dBmArray, float[] ampsArray) {
            // Two bytes form one sample. A trailing odd byte is skipped by the loop bound i <
            // bytes.length - 1.
            Complex[] fft = new Complex[bytes.length / 2];
            for (int i = 0, j = 0; i < bytes.length - 1; i += 2, j++) {
                // little-endian 16-bit PCM sample
                double sum = 0;
                for (int b = 0; b < 2; b++) {
                    double byteValue = bytes[i + b];
                    // The low byte is masked to unsigned and the high byte keeps its sign, giving
                    // a signed 16-bit value. For example, low 0x00 and high 64 give 64 * 256 =
                    // 16384.
                    if (b < 1) byteValue = (int) byteValue & 0xFF;
                    sum += byteValue * Math.pow(2, 8 * b);
                }
                double dMax = 200;
                // Scales the sample to the range -200..200; for example, 16384 / 32768 * 200 =
                // 100.
                sum = dMax * (sum / Math.pow(2, (8 * 2) - 1));
                fft[j] = new Complex(sum, 0.0);
            }

            fft = FFT.fft(fft);

            // Keeps just under half the bins. For example, 1024 bytes give 512 samples and 255
            // values per frame.
            int dataSize = fft.length / 2 - 1;
            if (dbs == null || dbs.length != dataSize) {
                dbs = new float[dataSize];
            }
            if (allAmps == null || allAmps.length != dataSize) {
                allAmps = new float[dataSize];
            }

            for (int i = 0; i < dataSize; ++i) {
                // The level of bin i is its complex magnitude.
                dbs[i] = (float) fft[i].abs();

                // The first and last kept bins are weighted by 2 and all others by 1.
                float k = (i == 0 || i == dataSize - 1)
                        ? 2
                        : 1;

                // Reads the real part of bin 2i and the imaginary part of bin 2i+1. The largest
                // index is 2 * dataSize - 1, which stays inside the array.
                float rl = (float) fft[i * 2].re();
                float im = (float) fft[i * 2 + 1].im();
                allAmps[i] = (float) (k * Math.sqrt(rl * rl + im * im) / (dataSize));
            }

            int len = dbs.length;
            // One value is sampled from the middle of each equal slice. For example, 255 values
            // and 4 layers give part 63 and indexes 31, 94, 157 and 220.
            int part = len / layersCount;
            int index;
            for (int i = 0; i < layersCount; i++) {
                index = (int) ((i + 0.5f) * part);
                float db = dbs[index];
                float amp = allAmps[index];
                dBmArray[i] = db > MAX_DB_VALUE ? 1f : (db / MAX_DB_VALUE);
                ampsArray[i] = amp;
            }
        }

        public void stop() {
            // Lets the visualizer ease down and stop drawing, rather than cutting off.
            calmDownAndStopRendering();
        }

        @Override
        public void onVoiceStart() {
            if (mSpeechService != null) {
                // Gives the service the recorder's sample rate and the language chosen when
                // recording started.
                mSpeechService.startRecognizing(mVoiceRecordManger.getSampleRate(), curSpeechlangCode);
            }
        }

        @Override
        public void onVoice(byte[] data, int size) {
            // Each buffer goes first to the visualizer through DbmHandler and then to the service,
            // if one is bound.
            onDataReceived(data);
            if (mSpeechService != null) {
                mSpeechService.recognize(data, size);
            }
        }

        @Override
        public void onVoiceEnd() {
            if (mSpeechService != null) {
                // Tells the service the audio has ended so it can produce the final result.
                mSpeechService.finishRecognizing();
            }
        }

        @Override
        public void onVoiceError() {
            Timber.d("onVoiceError");
            if (mSpeechService != null) {
                mSpeechService.finishRecognizing();
            }
            // The failed recorder is force-stopped and replaced with a new one on the same
            // handler, so the next press starts fresh.
            mVoiceRecordManger.forceStop();
            mVoiceRecordManger = new VoiceRecordManager(handler);

            // Run with runOnUiThread because the adapter and button must be updated on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSpeechAdapter != null) {
                        mSpeechAdapter.removeLast();
                    }
                    isRecodeMode = false;
                    mAudioButton.setImageResource(R.drawable.ic_audio_rec);
                    stopVoiceRecord();
                }
            });
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the binder into the service and registers for results; onPause undoes both.
            mSpeechService = SpeechService.from(service);
            mSpeechService.addListener(mSpeechServiceListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSpeechService = null;
        }
    };

    private SpeechService.Listener mSpeechServiceListener = new SpeechService.Listener() {
        @Override
        public void onSpeechRecognized(final String text, final boolean isFinal) {
            // A final result ends the session on the UI thread, whether or not it carries text.
            if (isFinal) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isRecodeMode = false;
                        mAudioButton.setImageResource(R.drawable.ic_audio_rec);
                        stopVoiceRecord();
                    }
                });
            }
            // Empty text is ignored. Non-empty partial text is only logged, and non-empty final
            // text is shown and translated.
            if (!TextUtils.isEmpty(text)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinal) {
                            // Marks the row as filled so a later cancel keeps it.
                            isRecognized = true;
                            if (TextUtils.isEmpty(text)) {
                                mSpeechAdapter.removeLast();
                            } else {
                                Speech speech = new Speech(text, "", "", mRotated);
                                mSpeechAdapter.change(speech);
                                Timber.d("Text Final~~~" + text);

                                String sourceLang = DeviceUtil.getSourceTransCode(mContext);
                                String targetLang = DeviceUtil.getTargetTransCode(mContext);
                                // Speech is translated from the spoken side to the other side.
                                if (!mRotated) {
                                    reqTranslate(text, sourceLang, targetLang);
                                } else {
                                    reqTranslate(text, targetLang, sourceLang);
                                }
                            }
                        } else {
                            Timber.d("Text~~~" + text);
                        }
                    }
                });
            }
        }

        @Override
        public void onSpeechError(Throwable t) {
            // Recognition errors end the session, clear the pending row and show a timeout
            // message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSpeechAdapter != null) {
                        mSpeechAdapter.removeLast();
                    }
                    isRecodeMode = false;
                    mAudioButton.setImageResource(R.drawable.ic_audio_rec);
                    Toast.makeText(mContext, R.string.speech_timeout_error, Toast.LENGTH_SHORT).show();
                    mSpeechAdapter.removeLast();
                    stopVoiceRecord();
                }
            });
        }

        @Override
        public void onGAccountError() {
            // An account or token problem gets the same reset with its own message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSpeechAdapter != null) {
                        mSpeechAdapter.removeLast();
                    }
                    isRecodeMode = false;
                    mAudioButton.setImageResource(R.drawable.ic_audio_rec);
                    Toast.makeText(mContext, R.string.speech_error_tocken, Toast.LENGTH_SHORT).show();
                    stopVoiceRecord();
                }
            });
        }
    };

    static class RecognitionHandler extends Handler {
        /**
         * A weak reference lets queued recognizer messages stop keeping a closed activity alive;
         * messages that arrive after it is gone are dropped.
         */
        private final WeakReference<SpeechActivity> mActivity;

        RecognitionHandler(SpeechActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpeechActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    SpeechAdapter.OnItemClickListener mOnItemClickListener = new SpeechAdapter.OnItemClickListener() {
        @Override
        public void onClickSpeak(View view, int position, String targetText, String targetCode) {
            // Replays a row's translation in that row's language.
            startTts(targetText, targetCode);
        }

        @Override
        public void onItemLongClick(View view, int position, String targetText) {
            // A long press copies the row's translated text to the clipboard.
            DeviceUtil.saveClipBoard(mContext, targetText);
        }
    };

    private void setSourceBtn() {
        // Outside a Korean locale, the three language titles listed below are shown at 11dp and
        // every other title at 14dp. Under a Korean locale the text size is left as it is.
        if (!TextUtils.equals(getResources().getConfiguration().locale.getLanguage(), "ko")) {
            String sourceBtnTitle = DeviceUtil.getSourceTitle(mContext);
            if (TextUtils.equals(getString(R.string.Chinese_Simplified), sourceBtnTitle) ||
                    TextUtils.equals(getString(R.string.Chinese_Traditional), sourceBtnTitle) ||
                    TextUtils.equals(getString(R.string.Filipino), sourceBtnTitle)) {
                mSourceBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            } else {
                mSourceBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
        }
        mSourceBtn.setText(DeviceUtil.getSourceTitle(mContext));
    }

    private void setTargetBtn() {
        // Same sizing rule as setSourceBtn, applied to the target title.
        if (!TextUtils.equals(getResources().getConfiguration().locale.getLanguage(), "ko")) {
            String targetBtnTitle = DeviceUtil.getTargetTitle(mContext);
            if (TextUtils.equals(getString(R.string.Chinese_Simplified), targetBtnTitle) ||
                    TextUtils.equals(getString(R.string.Chinese_Traditional), targetBtnTitle) ||
                    TextUtils.equals(getString(R.string.Filipino), targetBtnTitle)) {
                mTargetBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            } else {
                mTargetBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
        }
        mTargetBtn.setText(DeviceUtil.getTargetTitle(mContext));
    }

    /**
     * Handles NaverRecognizer's events, which arrive as messages whose what field is an R.id
     * value.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case R.id.clientReady:
                // Opens a PCM writer under external storage. audioRecording messages then write to
                // it, so clientReady must come first.
                writer = new AudioWriterPCM(Environment.getExternalStorageDirectory().getAbsolutePath() + "/NaverSpeechTest");
                writer.open("Test");
                break;
            case R.id.audioRecording:
                // The payload is a short[] of samples.
                writer.write((short[]) msg.obj);
                break;
            case R.id.partialResult:
                // obj holds the partial text as a String.
                Timber.d("partial : " + msg.obj);
                break;
            case R.id.finalResult:
                // The first result is the recognized speech text.
                isRecodeMode = false;
                mAudioButton.setImageResource(R.drawable.ic_audio_rec);
                stopVoiceRecord();
                SpeechRecognitionResult speechRecognitionResult = (SpeechRecognitionResult) msg.obj;
                // Assumes at least one result; the first one is taken as the recognized text.
                String text = speechRecognitionResult.getResults().get(0);

                isRecognized = true;
                // An empty result removes the pending row instead of filling it.
                if (TextUtils.isEmpty(text)) {
                    mSpeechAdapter.removeLast();
                } else {
                    Speech speech = new Speech(text, "", "", mRotated);
                    mSpeechAdapter.change(speech);
                    Timber.d("Text Naver Final~~~" + text);

                    String sourceLang = DeviceUtil.getSourceTransCode(mContext);
                    String targetLang = DeviceUtil.getTargetTransCode(mContext);
                    if (!mRotated) {
                        reqTranslate(text, sourceLang, targetLang);
                    } else {
                        reqTranslate(text, targetLang, sourceLang);
                    }
                }
                break;
            case R.id.recognitionError:
                // Closing the writer on error ends the capture file; clientInactive closes it too
                // when the recognizer goes idle.
                if (writer != null) {
                    writer.close();
                }
                stopVoiceRecord();
                mSpeechAdapter.removeLast();
                isRecodeMode = false;
                mAudioButton.setImageResource(R.drawable.ic_audio_rec);
                // Handle error case.
                Timber.d("Error code : " + msg.obj.toString());
                break;
            case R.id.clientInactive:
                if (writer != null) {
                    writer.close();
                }
                break;
        }
    }
}
