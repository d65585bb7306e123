package com.veldavex.sdk.callback;

/**
 * Callbacks for the surveys placement, including a credit event that carries points and real
 * currency.
 */
public interface SurveyListener {
    void onOTSurveyInitSuccess();

    void onOTSurveyInitFail(String errorMessage);

    void onOTSurveyOpened();

    /**
     * if surveys case wants to update user balance
     *
     * @param receivedPoints received points
     * @param realCurrencyAmount real currency amount
     *
     */

    void onOTSurveyCredited(double receivedPoints, double realCurrencyAmount);

    /**
     * invoked when the surveys case is closed
     */
    void onOTSurveyClosed();
}
