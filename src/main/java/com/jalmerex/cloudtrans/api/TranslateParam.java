/*
 * Immutable request body: when Gson serializes it for RetrofitRequest.TranslateApi, the private
 * field names become the JSON keys q, source, target and model.
 */
package com.jalmerex.cloudtrans.api;

/**
 * Request body of Google Translate v2 (POST language/translate/v2): the text, the language pair
 * and the translation model.
 */
public class TranslateParam {
    /**
     * There are no getters because Gson reads the fields by reflection, so renaming one changes
     * the JSON the server receives.
     */
    private final String q;
    private final String source;
    private final String target;
    private final String model;

    public TranslateParam(String q, String source, String target, String model) {
        this.q = q;
        this.source = source;
        this.target = target;
        this.model = model;
    }
}
