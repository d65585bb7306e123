package com.veldavex.sdk.ui.activity.surveys.questions;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.veldavex.sdk.ResourceIds;
import com.veldavex.sdk.model.SurveyAnswer;
import com.veldavex.sdk.model.SurveyQuestion;

public class InputQuestionFragment extends QuestionFragment {
	public static String questionKey = "input_question_key";
	public static String numericFlagKey = "input_numeric_key";

	private SurveyAnswer answer;
	/**
	 * This fragment's own question, read from its arguments when the view is created.
	 */
	private SurveyQuestion question;
	private EditText answerEdit;

	/**
	 * Keeps the question in the fragment's arguments, so each fragment answers its own question.
	 */
	public static InputQuestionFragment create(SurveyQuestion question, boolean numbersOnly) {
		InputQuestionFragment fragment = new InputQuestionFragment();

		// set arguments
		Bundle args = new Bundle();
		args.putSerializable(questionKey, question);
		args.putBoolean(numericFlagKey, numbersOnly);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		question = (SurveyQuestion) getArguments().getSerializable(questionKey);
		// init answer object
		answer = new SurveyAnswer(question.getQuestionId(), question.getType());

		// inflate the layout
		return inflater.inflate(ResourceIds.layout.ot_input_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// determine if numbers are to be allowed only
		boolean numbersOnly = getArguments().getBoolean(numericFlagKey);

		// views
		TextView questionView = (TextView) view.findViewById(ResourceIds.id.input_question_txt);
		answerEdit = (EditText) view.findViewById(ResourceIds.id.input_answer_edit);

		// set answer input type
		if(numbersOnly)
			answerEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		else	
			answerEdit.setInputType(InputType.TYPE_CLASS_TEXT);

		// set question text
		questionView.setText(question.getQuestionText());
	}

	/**
	 * Hides the keyboard first, then reads the field, which needs onViewCreated to have run.
	 */
	@Override
	public SurveyAnswer getAnswer() {
		// make sure soft keyboard is hidden
		View currentFocus = getActivity().getCurrentFocus();
		if(currentFocus != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}

		// set answer
		String answerText = answerEdit.getText().toString().trim();
		answer.setAnswer(answerText);

		// Empty or whitespace-only text is stored but leaves the answered flag untouched.
		if(!answerText.isEmpty())
			answer.setAnswered(true);

		return answer;
	}

}
