/*
 * Parses survey endpoint responses into models. parseSurvey accepts three shapes, checked in
 * order: questions with an optional intro, a list of survey offers, or a redirect URL.
 * parseOfferSurvey accepts only questions or a redirect URL. A body with none of these keys always
 * ends in an exception: OTException 1010 carrying the server's error message, OTException 1008
 * carrying "error_desc", or a plain JSONException. Fields are read with strict getters, so any
 * missing required field throws JSONException instead of the item being skipped.
 */
package com.veldavex.sdk.parser;

import android.text.TextUtils;

import com.veldavex.sdk.exception.ErrorType;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.AnswerOption;
import com.veldavex.sdk.model.SurveyEntity;
import com.veldavex.sdk.model.SurveyIntro;
import com.veldavex.sdk.model.SurveyOffer;
import com.veldavex.sdk.model.SurveyQuestion;
import com.veldavex.sdk.model.SurveyResponse;
import com.veldavex.sdk.model.type.AnswerType;
import com.veldavex.sdk.network.task.RedirectSurveyLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SurveyParser {

    public SurveyParser() {
    }

    public SurveyResponse parseSurvey(String result) throws JSONException, OTException {
        return parseSurvey(new JSONObject(result));
    }

    public SurveyResponse parseSurvey(JSONObject json) throws OTException, JSONException {
        ArrayList<SurveyQuestion> surveyQuestionList = new ArrayList<>();
        SurveyResponse response = new SurveyResponse();
        SurveyEntity surveyEntity = null;

        // The branches are exclusive and ordered. If both "questions" and "surveys" are present,
        // only the questions are parsed.
        if (json.has("questions") || json.has("surveys") || json.has("redirect_url")) {
            if (json.has("questions")) {

                if (json.has("intro")) {
                    SurveyIntro surveyIntro = parseSurveyIntro(json.getJSONObject("intro"));
                    response.setSurveyIntro(surveyIntro);
                }

                // The string form of "questions" is tokenized again to tell a single question
                // object from an array, so both forms are accepted. Any other value leaves the
                // list empty.
                Object questionsObj = new JSONTokener(json.getString("questions")).nextValue();

                if (questionsObj instanceof JSONObject) {
                    parseQuestion(surveyQuestionList, json.getJSONObject("questions"));
                } else if (questionsObj instanceof JSONArray) {
                    parseQuestions(surveyQuestionList, json.getJSONArray("questions"));
                }
            } else if (json.has("surveys")) {
                ArrayList<SurveyOffer> surveyOfferList = new ArrayList<>();
                JSONArray array = json.getJSONArray("surveys");
                // Both "currency" and "default_icon" are required here; missing either throws
                // JSONException.
                String currency = json.getString("currency");
                String default_icon = json.getString("default_icon");
                parseSurveyOffers(surveyOfferList, default_icon, array);
                surveyEntity = new SurveyEntity(surveyOfferList, currency, default_icon);
            } else if (json.has("redirect_url")) {
                String url = json.getString("redirect_url");
                response.setRedirectUrl(url);
            }

            // The question list is set even when it is empty. surveyEntity stays null unless the
            // surveys branch ran, and the redirect URL is set only in its own branch.
            response.setQuestions(surveyQuestionList);
            response.setSurveyEntity(surveyEntity);

        } else {
            String errDesc = json.optString("error_desc");
            // A "Success" status paired with an "error" object still counts as failure and is
            // reported as code 1010 with the nested message. Any other status falls through to the
            // error_desc check.
            if (json.has("status") && json.has("error")) {
                if (json.get("status").equals("Success")) {
                    JSONObject error = json.getJSONObject("error");
                    String errorMsg = error.getString("message");
                    throw new OTException(1010, errorMsg, ErrorType.ERROR);
                }
            }
            if (!TextUtils.isEmpty(errDesc)) {
                throw new OTException(1008, errDesc, ErrorType.ERROR);
            } else {
                throw new JSONException("Invalid JSON response");
            }
        }

        return response;
    }

    public RedirectSurveyLoader.SurveyOffer parseOfferSurvey(String result) throws JSONException, OTException {
        return parseOfferSurvey(new JSONObject(result));
    }

    public RedirectSurveyLoader.SurveyOffer parseOfferSurvey(JSONObject json) throws OTException, JSONException {
        // The list stays null unless the response carries questions, so a redirect-only result has
        // a null question list rather than the empty one that parseSurvey sets.
        ArrayList<SurveyQuestion> surveyQuestionList = null;
        RedirectSurveyLoader.SurveyOffer surveyOffer = new RedirectSurveyLoader.SurveyOffer();

        if (json.has("questions") || json.has("redirect_url")) {
            if (json.has("questions")) {
                surveyQuestionList = new ArrayList<>();

                Object questionsObj = new JSONTokener(json.getString("questions")).nextValue();

                if (questionsObj instanceof JSONObject) {
                    parseQuestion(surveyQuestionList, json.getJSONObject("questions"));
                } else if (questionsObj instanceof JSONArray) {
                    parseQuestions(surveyQuestionList, json.getJSONArray("questions"));
                }
            } else if (json.has("redirect_url")) {
                String url = json.getString("redirect_url");
                surveyOffer.setRedirectUrl(url);
            }

            surveyOffer.setQuestionsList(surveyQuestionList);
        } else {
            String errDesc = json.optString("error_desc");
            // Unlike parseSurvey, status is not consulted here: any "error" object that has a
            // "message" produces 1010. A non-object "error" value makes getJSONObject throw
            // JSONException.
            if (json.has("error") && json.getJSONObject("error").has("message")) {
                JSONObject error = json.getJSONObject("error");
                String errorMsg = error.getString("message");
                throw new OTException(1010, errorMsg, ErrorType.ERROR);
            }

            if (!TextUtils.isEmpty(errDesc)) {
                throw new OTException(1008, errDesc, ErrorType.ERROR);
            } else {
                throw new JSONException("Invalid JSON response");
            }
        }

        return surveyOffer;
    }

    /**
     * Builds one question and appends it to the caller's list. Answer options are attached only
     * when "answer" is present; otherwise the constructor without options is used.
     */
    private void parseQuestion(ArrayList<SurveyQuestion> surveyQuestionList, JSONObject obj) throws OTException, JSONException {
        String questionId = obj.getString("questionId");
        String questionText = obj.getString("questionText");
        int answerTypeId = obj.getInt("answerType");

        SurveyQuestion surveyQuestion = null;
        if (obj.has("answer")) {
            JSONArray answer = obj.getJSONArray("answer");
            ArrayList<AnswerOption> answerOptionList = new ArrayList<>();
            for (int i = 0; i < answer.length(); i++) {
                JSONObject answerObj = answer.getJSONObject(i);
                String answerId = answerObj.getString("answerId");
                String answerText = answerObj.getString("answerText");
                AnswerOption answerOption = new AnswerOption(answerId, answerText);
                answerOptionList.add(answerOption);
            }
            surveyQuestion = new SurveyQuestion(questionId, questionText, answerTypeId, answerOptionList);
        } else {
            surveyQuestion = new SurveyQuestion(questionId, questionText, answerTypeId);
        }
        surveyQuestionList.add(surveyQuestion);
        // Every question in the list is resolved again, not only the new one. Each resolution
        // depends only on that question's own type id, so repeating it gives the same result.
        resolveAnswerTypes(surveyQuestionList);
    }


    private void parseQuestions(ArrayList<SurveyQuestion> surveyQuestionList, JSONArray questions) throws OTException, JSONException {
        for (int i = 0; i < questions.length(); i++) {
            JSONObject obj = questions.getJSONObject(i);

            String questionId = obj.getString("questionId");
            String questionText = obj.getString("questionText");
            int answerTypeId = obj.getInt("answerType");

            SurveyQuestion surveyQuestion = null;
            if (obj.has("answer")) {
                JSONArray answer = obj.getJSONArray("answer");
                ArrayList<AnswerOption> answerOptionList = new ArrayList<>();
                for (int j = 0; j < answer.length(); j++) {
                    JSONObject answerObj = answer.getJSONObject(j);
                    String answerId = answerObj.getString("answerId");
                    String answerText = answerObj.getString("answerText");
                    AnswerOption answerOption = new AnswerOption(answerId, answerText);
                    answerOptionList.add(answerOption);
                }
                surveyQuestion = new SurveyQuestion(questionId, questionText, answerTypeId, answerOptionList);
            } else {
                surveyQuestion = new SurveyQuestion(questionId, questionText, answerTypeId);
            }
            surveyQuestionList.add(surveyQuestion);
            // This runs once per added question, so earlier entries are resolved again; three
            // questions give 1+2+3 = 6 resolutions, all with the same outcome.
            resolveAnswerTypes(surveyQuestionList);
        }
    }


    private void parseSurveyOffers(ArrayList<SurveyOffer> surveyOfferList, String default_icon, JSONArray surveys) throws OTException, JSONException {
        for (int i = 0; i < surveys.length(); i++) {
            JSONObject obj = surveys.getJSONObject(i);

            // Every field, payout included, is read as a string, and any missing one throws
            // JSONException.
            String offer_desc = obj.getString("offer_desc");
            String offer_id = obj.getString("offer_id");
            String offer_name = obj.getString("offer_name");
            String payout = obj.getString("payout");
            // The response-wide default icon is used unless the offer supplies
            // "offer_custom_icon".
            String icon = default_icon;
            if (obj.has("offer_custom_icon")) {
                icon = obj.getString("offer_custom_icon");
            }
            surveyOfferList.add(new SurveyOffer(offer_desc, offer_id, offer_name, payout, icon));
        }
    }

    /**
     * All four intro fields are required; a missing one throws JSONException.
     */
    private SurveyIntro parseSurveyIntro(JSONObject jsonObject) throws OTException, JSONException {
        String entryText = jsonObject.getString("entry_text");
        String entryTitle = jsonObject.getString("entry_title");
        String entryBody = jsonObject.getString("entry_body");
        String entryFooter = jsonObject.getString("entry_footer");
        return new SurveyIntro(entryText, entryTitle, entryBody, entryFooter);
    }

    /**
     * Sets each question's type to the AnswerType constant whose value equals its numeric answer
     * type. An id that matches none of the four constants leaves the question's type unchanged.
     */
    private void resolveAnswerTypes(ArrayList<SurveyQuestion> surveyQuestionList) {
        for (int i = 0; i < surveyQuestionList.size(); i++) {
            SurveyQuestion surveyQuestion = surveyQuestionList.get(i);
            if (surveyQuestion.getAnswerType() == AnswerType.NUMERIC.getValue())
                surveyQuestion.setType(AnswerType.NUMERIC);
            else if (surveyQuestion.getAnswerType() == AnswerType.MULTI_PUNCH.getValue())
                surveyQuestion.setType(AnswerType.MULTI_PUNCH);
            else if (surveyQuestion.getAnswerType() == AnswerType.SINGLE_PUNCH.getValue())
                surveyQuestion.setType(AnswerType.SINGLE_PUNCH);
            else if (surveyQuestion.getAnswerType() == AnswerType.TEXT.getValue())
                surveyQuestion.setType(AnswerType.TEXT);
        }
    }
}
