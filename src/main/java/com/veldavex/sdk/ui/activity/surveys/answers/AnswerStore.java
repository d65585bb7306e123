/*
 * Keeps survey answers in one shared list reached through a lazily created single instance;
 * callers add answers, read the list itself and clear it.
 */
package com.veldavex.sdk.ui.activity.surveys.answers;

import com.veldavex.sdk.model.SurveyAnswer;

import java.util.ArrayList;
import java.util.List;

public class AnswerStore {
	// attributes
	private List<SurveyAnswer> answers;
	private static AnswerStore instance = null;
	
	protected AnswerStore() { 
		answers = new ArrayList<SurveyAnswer>();
	}
	
	public static AnswerStore getInstance() {
		if(instance == null) {
			instance = new AnswerStore();
		}
		return instance;
	}
	
	public List<SurveyAnswer> getAnswerList() {
		// Hands out the stored list itself, so changes made by callers show up here.
		return answers;
	}

	public void add(SurveyAnswer answer) {
		answers.add(answer);
    }

	public void clear() {
	    answers.clear(); 
	}
	
}
