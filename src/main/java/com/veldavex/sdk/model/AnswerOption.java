/*
 * Immutable, serializable pair of an answer option's id and display text, as returned in lists by
 * SurveyQuestion.getAnswer.
 */
package com.veldavex.sdk.model;

import java.io.Serializable;

public class AnswerOption implements Serializable {
    private String answerText;
    private String answerId;

    /**
     * Takes the id first and the text second, the reverse of the field order.
     */
    public AnswerOption(String answerId, String answerText) {
        this.answerText = answerText;
        this.answerId = answerId;
    }

    public String getAnswerText() {
        return answerText;
    }

    public String getAnswerId() {
        return answerId;
    }

    @Override
    public String toString() {
        return "ClassPojo [answerText = " + answerText + ", answerId = " + answerId + "]";
    }
}
