/*
 * Base fragment for one survey question; subclasses hand back the user's answer through getAnswer.
 */
package com.veldavex.sdk.ui.activity.surveys.questions;

import android.app.Fragment;

import com.veldavex.sdk.model.SurveyAnswer;

abstract public class QuestionFragment extends Fragment {	
	public abstract SurveyAnswer getAnswer();
}
