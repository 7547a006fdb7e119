/*
 * Gson fills these private fields by reflection from the translate response; no code here sets
 * them otherwise.
 */
package com.jalmerex.cloudtrans.api.vo;

import java.util.List;

/**
 * Response of Google Translate v2: {"data": {"translations": [{"translatedText": "..."}]}}.
 */
public class TranslateVo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Translation> translations;

        /**
         * Null when the response has no translations key, since Gson leaves absent fields unset.
         */
        public List<Translation> getTranslations() {
            return translations;
        }
    }

    public static class Translation {
        private String translatedText;

        public String getTranslatedText() {
            return translatedText;
        }
    }
}
