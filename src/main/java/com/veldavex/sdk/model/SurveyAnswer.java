/*
 * Mutable answer to one survey question, keyed by question id and typed by AnswerType; the
 * no-argument constructor leaves every field null or false.
 */
package com.veldavex.sdk.model;

import com.veldavex.sdk.model.type.AnswerType;

import java.util.List;

public class SurveyAnswer {
    private String questionId;
    private AnswerType answerType;

    /**
     * answer holds a single value and answers a list of values; each has its own setter and
     * neither clears the other.
     */
    private String answer;
    private List<String> answers;

    /**
     * Starts false and changes only through setAnswered; setting an answer does not set it.
     */
    private boolean answered;

    public SurveyAnswer() {
    }

    public SurveyAnswer(String questionId, AnswerType answerType) {
        this.questionId = questionId;
        this.answerType = answerType;
    }

    public String getQuestionId() {
        return questionId;
    }

    public AnswerType getAnswerType() {
        return answerType;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
