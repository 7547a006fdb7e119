/*
 * Builds the app-wide language table once per process and keeps the application context in a
 * static field. onCreate must finish before DeviceUtil or any screen reads langTitleArr or
 * langCodeArr, because both lists are filled only there.
 */
package com.jalmerex.cloudtrans;

import android.app.Application;
import android.content.Context;

import com.jalmerex.cloudtrans.data.item.LangCode;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Holds the application context and the language list: langTitleArr and langCodeArr share one
 * order, so an index picked in a title list finds its codes.
 */
public class CloudTransApp extends Application {

    public static ArrayList<String> langTitleArr;
    public static ArrayList<LangCode> langCodeArr;

    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        Timber.plant(new Timber.DebugTree());

        // Both lists are rebuilt together, so index i names the same language in each. A language
        // added anywhere else must go through addLang to keep them aligned.
        langTitleArr = new ArrayList<>();
        langCodeArr = new ArrayList<>();
        // An empty speech code marks a language that can be translated but not spoken.
        addLang(R.string.Korean, "ko", "ko-KR");
        addLang(R.string.English, "en", "en-US");
        addLang(R.string.Japanese, "ja", "ja-JP");
        addLang(R.string.Chinese_Simplified, "zh-CN", "cmn-Hans-CN");
        addLang(R.string.Chinese_Traditional, "zh-TW", "cmn-Hant-TW");
        addLang(R.string.Spanish, "es", "es-ES");
        addLang(R.string.French, "fr", "fr-FR");
        addLang(R.string.German, "de", "de-DE");
        addLang(R.string.Filipino, "tl", "fil-PH");
        addLang(R.string.Latin, "la", "");
    }

    /**
     * Resolves the title with getString, so it needs the running application's resources. It is
     * called only from onCreate, after super.onCreate.
     */
    private void addLang(int titleRes, String transCode, String speechCode) {
        langTitleArr.add(getString(titleRes));
        langCodeArr.add(new LangCode(transCode, speechCode));
    }
}
