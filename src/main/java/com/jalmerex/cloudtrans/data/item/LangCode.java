/*
 * Immutable pair of codes for one language, stored in CloudTransApp.langCodeArr and looked up by
 * index through DeviceUtil.
 */
package com.jalmerex.cloudtrans.data.item;

/**
 * A language's translation code (ko, en, zh-CN ...) and its recognizer locale (ko-KR, en-US ...;
 * empty where speech input is not supported).
 */
public class LangCode {
    private final String transCode;
    private final String speechCode;

    public LangCode(String transCode, String speechCode) {
        this.transCode = transCode;
        this.speechCode = speechCode;
    }

    public String getTransCode() {
        return transCode;
    }

    /**
     * For languages without speech input this is the empty string, not null, as CloudTransApp
     * registers them.
     */
    public String getSpeechCode() {
        return speechCode;
    }
}
