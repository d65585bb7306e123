/*
 * Serializable survey question with its id, text, an int answer-type code and its answer options;
 * the AnswerType enum form is held separately and set after construction.
 */
package com.veldavex.sdk.model;

import com.veldavex.sdk.model.type.AnswerType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SurveyQuestion implements Serializable {
    private String questionId;
    private String questionText;
    private int answerType;
    /**
     * Starts as an empty list, so the three-argument constructor yields a question with no options
     * rather than null.
     */
    private List<AnswerOption> answer = new ArrayList<>();

    /**
     * Independent of answerType: setType does not update the int code, and both constructors leave
     * this null.
     */
    private AnswerType type;

    public SurveyQuestion(String questionId, String questionText, int answerType) {
        this.questionId = questionId;
        this.questionText = questionText;
        this.answerType = answerType;
    }

    public SurveyQuestion(String questionId, String questionText,
                          int answerType, List<AnswerOption> answer) {
        this.questionId = questionId;
        this.questionText = questionText;
        this.answerType = answerType;
        this.answer = answer;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public int getAnswerType() {
        return answerType;
    }

    public List<AnswerOption> getAnswer() {
        return answer;
    }

    @Override
    public String toString() {
        // Leaves out the answer options and the enum type.
        return "ClassPojo [questionId = " + questionId + ", questionText = " + questionText + ", answerType = " + answerType + "]";
    }

    public AnswerType getType() {
        return type;
    }

    public void setType(AnswerType type) {
        this.type = type;
    }
}
