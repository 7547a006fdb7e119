/*
 * Resolves the source and target languages from stored preferences, falling back to defaults. Each
 * code is then turned into an index of CloudTransApp's parallel lists to read its title or speech
 * code. Every getter recomputes the code and index on each call, so a change saved through
 * PreferenceUtil is seen at once.
 */
package com.jalmerex.cloudtrans.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jalmerex.cloudtrans.CloudTransApp;

import java.util.Locale;

/**
 * The chosen languages, looked up in CloudTransApp's lists, and small device helpers. Until a
 * language is chosen, the source is the device language where listed (else English) and the
 * target is English, or Korean when the source is English.
 */
public class DeviceUtil {

    public static String getSourceTransCode(Context context) {
        String code = PreferenceUtil.getInstance(context).getSourceTransCode();
        if (!TextUtils.isEmpty(code)) {
            return code;
        }
        // Example: a zh_TW device gives "zh-TW", which is listed as is. An fr_CA device gives
        // "fr-CA", which is not listed, so the language alone, "fr", is used. A locale whose
        // language is not listed falls back to "en".
        Locale locale = Locale.getDefault();
        String languageCountry = locale.getLanguage() + "-" + locale.getCountry();
        if (indexOf(languageCountry) >= 0) {
            return languageCountry;
        }
        return indexOf(locale.getLanguage()) >= 0 ? locale.getLanguage() : "en";
    }

    public static String getTargetTransCode(Context context) {
        String code = PreferenceUtil.getInstance(context).getTargetTransCode();
        if (!TextUtils.isEmpty(code)) {
            return code;
        }
        // The default pair never translates a language into itself: an English source defaults to
        // a Korean target.
        return TextUtils.equals(getSourceTransCode(context), "en") ? "ko" : "en";
    }

    /**
     * Returns -1 when the code is not in the list.
     */
    public static int getSourceIdx(Context context) {
        return indexOf(getSourceTransCode(context));
    }

    public static int getTargetIdx(Context context) {
        return indexOf(getTargetTransCode(context));
    }

    public static String getSourceTitle(Context context) {
        return CloudTransApp.langTitleArr.get(getSourceIdx(context));
    }

    public static String getTargetTitle(Context context) {
        return CloudTransApp.langTitleArr.get(getTargetIdx(context));
    }

    public static String getSourceSpeechCode(Context context) {
        return CloudTransApp.langCodeArr.get(getSourceIdx(context)).getSpeechCode();
    }

    public static String getTargetSpeechCode(Context context) {
        return CloudTransApp.langCodeArr.get(getTargetIdx(context)).getSpeechCode();
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void saveClipBoard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("translation", text));
    }

    /**
     * Linear search by translation code, returning the first match, so a duplicated code resolves
     * to its earliest entry. TextUtils.equals accepts null, which matches no listed code.
     */
    private static int indexOf(String transCode) {
        for (int i = 0; i < CloudTransApp.langCodeArr.size(); i++) {
            if (TextUtils.equals(CloudTransApp.langCodeArr.get(i).getTransCode(), transCode)) {
                return i;
            }
        }
        return -1;
    }
}
