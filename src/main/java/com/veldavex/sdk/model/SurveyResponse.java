/*
 * Mutable container for a survey result: question list, survey entity, intro and redirect URL.
 * Every field starts null and is filled only through its setter, so callers must null-check any
 * part that was never set.
 */
package com.veldavex.sdk.model;

import java.util.ArrayList;

public class SurveyResponse {
    private ArrayList<SurveyQuestion> questions;

    private SurveyEntity surveyEntity;

    private SurveyIntro surveyIntro;

    /**
     * Stored as given; nothing here checks its format.
     */
    private String redirectUrl;

    public ArrayList<SurveyQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<SurveyQuestion> questions) {
        this.questions = questions;
    }

    public SurveyEntity getSurveyEntity() {
        return surveyEntity;
    }

    public void setSurveyEntity(SurveyEntity surveyEntity) {
        this.surveyEntity = surveyEntity;
    }

    public SurveyIntro getSurveyIntro() {
        return surveyIntro;
    }

    public void setSurveyIntro(SurveyIntro surveyIntro) {
        this.surveyIntro = surveyIntro;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(final String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
