/*
 * Keeps one PreferenceUtil that reads and writes a private preferences file. Each getter returns a
 * default when its key was never written: null for the codes and 0 for the count. DeviceUtil
 * treats a null code as no choice made.
 */
package com.jalmerex.cloudtrans.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored settings: the source and target translation codes (null until chosen) and how many
 * times the audio button was tapped.
 */
public class PreferenceUtil {
    private static final String PREF_NAME = "cloudtrans";
    private static final String KEY_SOURCE_TRANS_CODE = "sourceTransCode";
    private static final String KEY_TARGET_TRANS_CODE = "targetTransCode";
    private static final String KEY_SPEECH_COUNT = "speechCount";

    private static PreferenceUtil sInstance;
    private SharedPreferences mPrefs;

    private PreferenceUtil() {
    }

    /**
     * The preferences are looked up again on each call, so the one instance always writes to the
     * running application's file.
     */
    public static synchronized PreferenceUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceUtil();
        }
        sInstance.mPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sInstance;
    }

    public String getSourceTransCode() {
        return mPrefs.getString(KEY_SOURCE_TRANS_CODE, null);
    }

    /**
     * apply updates the in-memory values at once and writes the file in the background, so a read
     * that follows sees the new code.
     */
    public void setSourceTransCode(String code) {
        mPrefs.edit().putString(KEY_SOURCE_TRANS_CODE, code).apply();
    }

    public String getTargetTransCode() {
        return mPrefs.getString(KEY_TARGET_TRANS_CODE, null);
    }

    public void setTargetTransCode(String code) {
        mPrefs.edit().putString(KEY_TARGET_TRANS_CODE, code).apply();
    }

    public int getSpeechCount() {
        return mPrefs.getInt(KEY_SPEECH_COUNT, 0);
    }

    /**
     * Stores the count as given. The caller increments it, reading getSpeechCount first.
     */
    public void setSpeechCount(int count) {
        mPrefs.edit().putInt(KEY_SPEECH_COUNT, count).apply();
    }
}
