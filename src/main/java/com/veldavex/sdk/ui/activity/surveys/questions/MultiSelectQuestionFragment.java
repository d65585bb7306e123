/*
 * Shows one multi-select survey question as a column of checkboxes and turns the checked ones into
 * an answer. create stores the question in the arguments, onCreateView reads it back and starts a
 * fresh SurveyAnswer, and onViewCreated sets the question text and adds one checkbox per option.
 * getAnswer maps each checked box back to its option by position, so the view must be built first.
 */
package com.veldavex.sdk.ui.activity.surveys.questions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavex.sdk.ResourceIds;
import com.veldavex.sdk.model.SurveyAnswer;
import com.veldavex.sdk.model.SurveyQuestion;
import com.veldavex.sdk.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectQuestionFragment extends QuestionFragment {
	public static String multiSelectKey = "multi_question_key";

	private LinearLayout checkboxLayout;
	private SurveyAnswer answer;
	/**
	 * This fragment's own question, read from its arguments when the view is created.
	 */
	private SurveyQuestion question;
	/**
	 * Parent from onCreateView, used only as the layout parent when inflating checkboxes; they are
	 * not attached to it.
	 */
	private ViewGroup container;

	public static MultiSelectQuestionFragment create(SurveyQuestion question) {
		MultiSelectQuestionFragment fragment = new MultiSelectQuestionFragment();

		// set arguments
		Bundle args = new Bundle();
		args.putSerializable(multiSelectKey, question);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The question is read from the arguments rather than kept from create, so a fragment the
		// system recreates still finds its question.
		question = (SurveyQuestion) getArguments().getSerializable(multiSelectKey);
		// init answer object
		answer = new SurveyAnswer(question.getQuestionId(), question.getType());

		// save container reference
		this.container = container;

		// inflate the layout
		return inflater.inflate(ResourceIds.layout.ot_multiselect_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		checkboxLayout = (LinearLayout) view.findViewById(ResourceIds.id.checkbox_layout);

		// set question text
		TextView questionView = (TextView) view.findViewById(ResourceIds.id.multiselect_question_txt); 		
		questionView.setText(question.getQuestionText()); 

		addCheckboxes(view);
	}

	private void addCheckboxes(View view) {
		// get inflator
		LayoutInflater inflater = (LayoutInflater)
				getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Gap above each checkbox, computed from 5f by ViewUtils.dipToPixels.
		int topMargin = ViewUtils.dipToPixels(getActivity(), 5f);

		// Boxes are appended in option order, so child i matches option i as long as the layout
		// starts with no children; getAnswer relies on that pairing.
		for(int i = 0; i < question.getAnswer().size(); i++) {
			// get checkbox view to add
			CheckBox checkBox = (CheckBox) inflater.inflate(ResourceIds.layout.ot_checkbox, container, false);
			checkBox.setText(question.getAnswer().get(i).getAnswerText());

			LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, topMargin, 0, 0);
			checkBox.setLayoutParams(params);

			// add to layout
			checkboxLayout.addView(checkBox);
		}		
	}


	@Override
	public SurveyAnswer getAnswer() {
		// loop through checkboxes
		List<String> answers = new ArrayList<String>();

		// With options A, B, C and the first and third boxes checked, the list becomes the ids of
		// A and C.
		for(int i = 0; i < checkboxLayout.getChildCount(); i++) {
			CheckBox checkBox = (CheckBox) checkboxLayout.getChildAt(i);

			if(checkBox.isChecked()) {
				answers.add(question.getAnswer().get(i).getAnswerId());
			}			
		}

		// set answer
		answer.setAnswers(answers);

		// With nothing checked the answer gets an empty list and answered is not set here; once
		// set to true it is not reset by later calls.
		if(answers.size() > 0)
			answer.setAnswered(true);

		return answer;
	}
}
