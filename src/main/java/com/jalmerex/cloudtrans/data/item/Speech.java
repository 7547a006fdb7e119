/*
 * Mutable record for one conversation row whose fields are public and also reachable through
 * getters and setters, so a row's text can be changed after it is created.
 */
package com.jalmerex.cloudtrans.data.item;

/**
 * One row of the speech list: the spoken or typed text, its translation, the code it was
 * translated into, and whether it was said on the target side (arrow rotated).
 */
public class Speech {
    public String sourceSpeech;
    public String targetSpeech;
    public String targetCode;
    public boolean isTarget;

    public Speech(String sourceSpeech, String targetSpeech, String targetCode, boolean isTarget) {
        this.sourceSpeech = sourceSpeech;
        this.targetSpeech = targetSpeech;
        this.targetCode = targetCode;
        this.isTarget = isTarget;
    }

    public String getSourceSpeech() {
        return sourceSpeech;
    }

    public void setSourceSpeech(String sourceSpeech) {
        this.sourceSpeech = sourceSpeech;
    }

    public String getTargetSpeech() {
        return targetSpeech;
    }

    public void setTargetSpeech(String targetSpeech) {
        this.targetSpeech = targetSpeech;
    }

    /**
     * targetCode has a setter but no getter, so it is read directly through the public field.
     */
    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }
}
