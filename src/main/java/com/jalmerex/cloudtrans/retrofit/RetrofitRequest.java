/*
 * Lazily builds one Retrofit client whose TranslateService posts a TranslateParam as JSON, sends
 * the API key as the key query parameter, and maps the reply to TranslateVo through Gson. The base
 * URL is fixed when the singleton is first created. SpeechService calls getBaseUrl on every
 * request, so a later change to the property reaches speech but not translation.
 */
package com.jalmerex.cloudtrans.retrofit;

import com.jalmerex.cloudtrans.api.TranslateParam;
import com.jalmerex.cloudtrans.api.vo.TranslateVo;

import io.reactivex.Single;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The one Retrofit client of Google's cloud APIs. Each API has its own Google host; the system
 * property cloudtrans.api.url, when set, replaces every one of them (the stand-in server).
 */
public class RetrofitRequest {
    /**
     * Any address set here must end in a slash: Retrofit rejects a base URL without one, and
     * SpeechService appends its path directly.
     */
    public static final String API_URL_PROPERTY = "cloudtrans.api.url";
    public static final String API_KEY = "YOUR_GOOGLE_API_KEY";
    private static final String TRANSLATE_URL = "https://translation.googleapis.com/";

    private static RetrofitRequest sInstance;
    private final TranslateService mTranslateService;

    private RetrofitRequest() {
        mTranslateService = new Retrofit.Builder()
                .baseUrl(getBaseUrl(TRANSLATE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(TranslateService.class);
    }

    /**
     * Synchronized so that two threads calling it for the first time at once cannot each build a
     * client.
     */
    public static synchronized RetrofitRequest getInstance() {
        if (sInstance == null) {
            sInstance = new RetrofitRequest();
        }
        return sInstance;
    }

    /**
     * The stand-in's address when the setting is given, else Google's host of that API.
     */
    public static String getBaseUrl(String googleUrl) {
        return System.getProperty(API_URL_PROPERTY, googleUrl);
    }

    /**
     * Returns a cold Single: the HTTP call is made only when something subscribes, once per
     * subscription.
     */
    public Single<TranslateVo> TranslateApi(TranslateParam param) {
        return mTranslateService.translate(API_KEY, param);
    }

    interface TranslateService {
        @POST("language/translate/v2")
        Single<TranslateVo> translate(@Query("key") String key, @Body TranslateParam param);
    }
}
