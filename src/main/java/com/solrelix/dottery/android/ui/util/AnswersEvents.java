/*
 * Logs content-view events to Crashlytics Answers. Three overloads add, in turn, a content type,
 * then a content name, then custom attributes. Each call builds a fresh event and sends it at
 * once, so no state is kept between calls.
 */
package com.solrelix.dottery.android.ui.util;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.util.Map;

public class AnswersEvents {

    public  static void sendViewEvent(String contentType) {
        ContentViewEvent contentViewEvent = new ContentViewEvent();
        contentViewEvent.putContentType(contentType);
        Answers.getInstance().logContentView(contentViewEvent);
    }

    public  static void sendViewEvent(String contentType, String contentName) {
        ContentViewEvent contentViewEvent = new ContentViewEvent();
        contentViewEvent.putContentName(contentName);
        contentViewEvent.putContentType(contentType);
        Answers.getInstance().logContentView(contentViewEvent);
    }

    /**
     * attributes must not be null, or the loop throws a NullPointerException. Each entry becomes
     * one custom attribute on the event.
     */
    public  static void sendViewEvent(String contentType, String contentName, Map<String, String> attributes) {
        ContentViewEvent contentViewEvent = new ContentViewEvent();
        contentViewEvent.putContentName(contentName);
        contentViewEvent.putContentType(contentType);

        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            contentViewEvent.putCustomAttribute(attribute.getKey(), attribute.getValue());
        }

        Answers.getInstance().logContentView(contentViewEvent);
    }

    public enum LotteryListType {
        ALL_LOTTERIES, WINNERS_LOTTERIES, MY_LOTTERIES
    }
}
