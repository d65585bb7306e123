/*
 * Runs a survey as a sequence of question pages in one activity. start() puts the questions, an
 * optional intro and the wall code in the intent, and onCreate shows the intro in the status line
 * before asking the questions. ask() clears the shared AnswerStore and shows the first page, and
 * each next() press stores that page's answer and moves on. After the last question, the answers
 * are sent with the wall code. A reply can start a new round of questions, open a redirect and
 * finish with RESULT_OK, or report an error that steps back so the last question can be sent
 * again.
 */
package com.veldavex.sdk.ui.activity.surveys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldavex.sdk.ResourceIds.LayoutIds;
import com.veldavex.sdk.ResourceIds.StringIds;
import com.veldavex.sdk.ResourceIds.ViewIds;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.SurveyAnswer;
import com.veldavex.sdk.model.SurveyIntro;
import com.veldavex.sdk.model.SurveyQuestion;
import com.veldavex.sdk.model.SurveyResponse;
import com.veldavex.sdk.model.type.AnswerType;
import com.veldavex.sdk.network.task.SurveySender;
import com.veldavex.sdk.ui.activity.surveys.answers.AnswerStore;
import com.veldavex.sdk.ui.activity.surveys.questions.InputQuestionFragment;
import com.veldavex.sdk.ui.activity.surveys.questions.MultiSelectQuestionFragment;
import com.veldavex.sdk.ui.activity.surveys.questions.QuestionFragment;
import com.veldavex.sdk.ui.activity.surveys.questions.SwitchQuestionFragment;
import com.veldavex.sdk.util.SdkUtils;

import java.util.ArrayList;

/**
 * Asks a survey's questions one page at a time and sends the answers for the survey (wall code);
 * when the server answers with more questions, they are asked next.
 */
public class SurveyActivity extends Activity {
    private static final String EXTRA_QUESTIONS = "questions";
    private static final String EXTRA_INTRO = "intro";
    private static final String EXTRA_WALL_CODE = "wall_code";

    /**
     * The questions of the current round. They are replaced when a reply brings more questions.
     */
    private ArrayList<SurveyQuestion> questions;
    /**
     * Index into questions of the page on screen. It is also the index its answer gets in the
     * answer list, since next() adds exactly one answer per question.
     */
    private int current;
    /**
     * The fragment showing questions[current]. next() reads the answer from it.
     */
    private QuestionFragment page;
    private TextView statusView;
    private View nextButton;

    public static void start(Context context, ArrayList<SurveyQuestion> questions, SurveyIntro intro, String wallCode) {
        context.startActivity(new Intent(context, SurveyActivity.class)
                .putExtra(EXTRA_QUESTIONS, questions)
                .putExtra(EXTRA_INTRO, intro)
                .putExtra(EXTRA_WALL_CODE, wallCode));
    }

    /**
     * Suppresses the unchecked cast of the questions extra. The list must be present and
     * non-empty, because showPage reads index 0 straight away.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ot_activity_survey);
        statusView = (TextView) findViewById(ViewIds.ot_status);
        nextButton = findViewById(ViewIds.ot_next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        SurveyIntro intro = (SurveyIntro) getIntent().getSerializableExtra(EXTRA_INTRO);
        if (intro != null) {
            // The intro stays in the status line until the first answer is accepted, when next()
            // clears it.
            statusView.setText(intro.getEntryTitle() + "\n" + intro.getEntryBody());
        }
        ask((ArrayList<SurveyQuestion>) getIntent().getSerializableExtra(EXTRA_QUESTIONS));
    }

    private void ask(ArrayList<SurveyQuestion> questions) {
        this.questions = questions;
        // Each round starts from an empty store, so a follow-up round's send carries only that
        // round's answers.
        AnswerStore.getInstance().clear();
        current = 0;
        showPage();
    }

    private void showPage() {
        SurveyQuestion question = questions.get(current);
        // SINGLE_PUNCH gets the switch page and MULTI_PUNCH the multi-select page. Every other
        // type falls through to the input page, which is flagged numeric only for NUMERIC.
        if (question.getType() == AnswerType.SINGLE_PUNCH) {
            page = SwitchQuestionFragment.create(question);
        } else if (question.getType() == AnswerType.MULTI_PUNCH) {
            page = MultiSelectQuestionFragment.create(question);
        } else {
            page = InputQuestionFragment.create(question, question.getType() == AnswerType.NUMERIC);
        }
        // replace swaps out the previous question's fragment in the container rather than stacking
        // it.
        getFragmentManager().beginTransaction().replace(ViewIds.ot_question_container, page).commit();
    }

    private void next() {
        SurveyAnswer answer = page.getAnswer();
        if (!answer.isAnswered()) {
            // An unanswered page keeps the user on it. Nothing is stored and current does not
            // move.
            statusView.setText(StringIds.ot_answer_required);
            return;
        }
        statusView.setText(null);
        AnswerStore.getInstance().add(answer);
        // The increment happens before the check. With 3 questions, answering the third makes
        // current 3, which is not below 3, so control goes on to sending.
        if (++current < questions.size()) {
            showPage();
            return;
        }
        // The button stays disabled until the listener reports back, so next() cannot start a
        // second send while one is pending.
        nextButton.setEnabled(false);
        new SurveySender().send(AnswerStore.getInstance().getAnswerList(), getIntent().getStringExtra(EXTRA_WALL_CODE),
                new SurveySender.SurveyListener() {
                    @Override
                    public void onSuccessful(SurveyResponse response) {
                        nextButton.setEnabled(true);
                        // A non-empty list of follow-up questions starts a new round through
                        // ask(). That round resets the store and the index, and the activity stays
                        // open.
                        if (response.getQuestions() != null && !response.getQuestions().isEmpty()) {
                            ask(response.getQuestions());
                            return;
                        }
                        // The redirect is opened before the activity finishes. Without one, the
                        // activity just finishes with RESULT_OK.
                        if (response.getRedirectUrl() != null) {
                            SdkUtils.openInWebBrowser(SurveyActivity.this, Uri.parse(response.getRedirectUrl()));
                        }
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(OTException error) {
                        nextButton.setEnabled(true);
                        // current drops back from questions.size() to the last question's index,
                        // which is also the position of its answer. The next press then adds that
                        // answer again and resends.
                        current--;
                        AnswerStore.getInstance().getAnswerList().remove(current);
                        statusView.setText(error.getMessage());
                    }
                });
    }
}
