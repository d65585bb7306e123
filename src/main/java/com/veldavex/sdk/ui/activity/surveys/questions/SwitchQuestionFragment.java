/*
 * Shows one single-choice survey question as a radio group and reports the chosen option's id.
 * create stores the question in the arguments, onCreateView reads it back and starts a fresh
 * SurveyAnswer, and onViewCreated sets the text and fills the group with one button per option,
 * checking the first when any exist. getAnswer finds the checked button by position, so the view
 * must be built first.
 */
package com.veldavex.sdk.ui.activity.surveys.questions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldavex.sdk.ResourceIds;
import com.veldavex.sdk.model.SurveyAnswer;
import com.veldavex.sdk.model.SurveyQuestion;
import com.veldavex.sdk.util.ViewUtils;

public class SwitchQuestionFragment extends QuestionFragment {
	public static String switchKey = "switch_question_key";

	private RadioGroup radioGroup;
	private SurveyAnswer answer;
	/**
	 * This fragment's own question, read from its arguments when the view is created.
	 */
	private SurveyQuestion question;
	private ViewGroup container;

	public static SwitchQuestionFragment create(SurveyQuestion question) {
		SwitchQuestionFragment fragment = new SwitchQuestionFragment();

		// set arguments
		Bundle args = new Bundle();
		args.putSerializable(switchKey, question);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		question = (SurveyQuestion) getArguments().getSerializable(switchKey);
		// init answer object
		answer = new SurveyAnswer(question.getQuestionId(), question.getType());

		// save container reference
		this.container = container;

		// inflate the layout
		return inflater.inflate(ResourceIds.layout.ot_switch_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// set question text
		TextView questionView = (TextView) view.findViewById(ResourceIds.id.switch_question_txt); 		
		questionView.setText(question.getQuestionText()); 

		addRadioButtons(view);
	}

	private void addRadioButtons(View view) {
		// Gap above each radio button, computed from 5f by ViewUtils.dipToPixels.
		int topMargin = ViewUtils.dipToPixels(getActivity(), 5f);				

		// get the radioGroup
		radioGroup = (RadioGroup) view.findViewById(ResourceIds.id.radio_group);		

		LayoutInflater inflater = (LayoutInflater)
				getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Child i of the group matches option i as long as the group starts with no children;
		// getAnswer depends on that pairing.
		for(int i = 0; i < question.getAnswer().size(); i++) {

			// get radio button view to add
			RadioButton radioButton = (RadioButton) inflater.inflate(ResourceIds.layout.ot_radio_button, container, false);
			radioButton.setText(question.getAnswer().get(i).getAnswerText());

			RadioGroup.LayoutParams params =
					new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, topMargin, 0, 0);
			radioButton.setLayoutParams(params);

			// add to layout
			radioGroup.addView(radioButton);
		}

		// set default selected
		if(question.getAnswer().size() > 0)
			((RadioButton)radioGroup.getChildAt(0)).setChecked(true);		
	}

	/**
	 * With three options and the second checked, the answer gets the second option's id; with no
	 * options setAnswer is never called, yet the answer is still flagged answered.
	 */
	@Override
	public SurveyAnswer getAnswer() {
		// loop through radio group
		for(int i =0; i < radioGroup.getChildCount(); i++) {
			RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);

			if(radioButton.isChecked()) {
				// Stores the option's id, not the button's text.
				answer.setAnswer(question.getAnswer().get(i).getAnswerId());
			}			
		}		

		// always marked as answered
		answer.setAnswered(true);

		return answer;
	}
}
