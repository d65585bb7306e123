/*
 * Extracts an error type and message from a failed Retrofit response's error body. The body is
 * parsed as JSON; when it is not an object or lacks "errors", setDefaultError supplies a generic
 * message and the DEFAULT type. Otherwise the first key of "errors" names the ErrorType, matched
 * case-insensitively, and the first string of that key's array becomes the message.
 */
package com.solrelix.dottery.android.api.error;

import android.text.TextUtils;

import retrofit2.Response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.util.Map;

public class ApiError {

    // region Fields

    private ErrorType errorType = ErrorType.DEFAULT;
    private String message;

    // endregion

    // region Constructors

    public ApiError(Response response) {
        // parse the error body leniently
        JsonReader jsonReader= new JsonReader(response.errorBody().charStream());
        jsonReader.setLenient(true);

        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(jsonReader);
        // A JSON null, array or primitive body, such as plain text parsed leniently, falls back to
        // the default error.
        if (!jsonElement.isJsonObject()) {
            setDefaultError();
            return;
        }

        JsonElement errorsElement = jsonElement.getAsJsonObject()
                .get("errors");
        if (errorsElement == null) {
            setDefaultError();
            return;
        }

        // the first entry of "errors" gives the type (its key) and the message (first array item)
        JsonObject errorsObject = errorsElement.getAsJsonObject();
        // next() throws when "errors" is an empty object. With several keys, the first in document
        // order wins, since Gson keeps insertion order.
        Map.Entry<String, JsonElement> errorEntry = errorsObject
                .entrySet()
                .iterator()
                .next();

        // A key matching no constant, e.g. "unknown", maps to DEFAULT, but the message is still
        // read.
        errorType = ErrorType.getCheckedValue(errorEntry.getKey());
        // The entry's value must be an array whose first item is a string, e.g.
        // {"errors":{"email":["taken"]}} gives EMAIL and "taken".
        message = errorsObject.get(errorEntry.getKey())
                .getAsJsonArray()
                .get(0)
                .getAsString();
    }

    // endregion

    private void setDefaultError() {
        message = "Error";
        errorType = ErrorType.DEFAULT;
    }

    // region Getters
    public ErrorType getErrorType() {
        return errorType;
    }

    public String getMessage() {
        // Never returns null: a missing or empty message yields an empty string.
        return TextUtils.isEmpty(message) ? "" : message;
    }
    // endregion

    public enum ErrorType {
        EMAIL,
        THIRD_SIDE,
        WRONG_RESPONSE,
        POINTS_TAKEN,
        NO_POINTS,
        LOTTERY_FINISHED,
        WITHOUT_RAISE,
        NO_CHESTS,
        NO_LEADER,
        YOU_LEADER,
        INVALID_STEAM_ID,
        WITHOUT_PHRASE,
        SECTION_DISABLED,
        LOW_LEVEL,

        DEFAULT;

        /**
         * Scans all constants, comparing names case-insensitively; null or unmatched input returns
         * DEFAULT.
         */
        public static ErrorType getCheckedValue(String string) {
            for (ErrorType errorType : ErrorType.values()) {
                if (errorType.name().equalsIgnoreCase(string))
                    return errorType;
            }

            return ErrorType.DEFAULT;
        }
    }
}
