/*
 * Answer kinds for survey questions, each carrying a fixed int code from 1 to 4, returned by
 * getValue.
 */
package com.veldavex.sdk.model.type;

public enum AnswerType {
    NUMERIC(1),
    TEXT(2),
    MULTI_PUNCH(3),
    SINGLE_PUNCH(4);

    private final int value;

    AnswerType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
