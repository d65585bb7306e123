/*
 * Holds the four strings of a questionnaire's opening text, set once through the constructor; only
 * the title and body can be read back, and being Serializable it can be put into a Bundle or
 * Intent.
 */
package com.veldavex.sdk.model;

import java.io.Serializable;

/**
 * Text shown before a questionnaire's first question.
 */
public class SurveyIntro implements Serializable {
    private String entryText;
    private String entryTitle;
    private String entryBody;
    private String entryFooter;

    public SurveyIntro(String entryText, String entryTitle, String entryBody, String entryFooter) {
        this.entryText = entryText;
        this.entryTitle = entryTitle;
        this.entryBody = entryBody;
        this.entryFooter = entryFooter;
    }

    public String getEntryTitle() {
        return entryTitle;
    }

    public String getEntryBody() {
        return entryBody;
    }
}
