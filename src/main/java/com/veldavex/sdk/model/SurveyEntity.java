/*
 * Serializable list of survey offers with a currency label and a title, filled once through the
 * constructor.
 */
package com.veldavex.sdk.model;

import java.io.Serializable;
import java.util.List;

public class SurveyEntity implements Serializable {
    /**
     * Package-private, so classes in this package can read or replace it without going through the
     * getter.
     */
    List<SurveyOffer> surveys;
    private String currency;
    private String title;

    public SurveyEntity(List<SurveyOffer> surveys, String currency, String title) {
        this.surveys = surveys;
        this.currency = currency;
        this.title = title;
    }

    public List<SurveyOffer> getSurveys() {
        return surveys;
    }

    public String getCurrency() {
        return currency;
    }
}
