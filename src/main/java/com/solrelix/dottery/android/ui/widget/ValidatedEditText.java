/*
 * EditText that checks its own trimmed text against rules declared in XML: required, minimum and
 * maximum length, one of five built-in formats, and a custom regex. isValid runs the checks in
 * that order and stops at the first failure. It turns the text red and records a message in a
 * static slot shared by every instance. getErrorMessage hands that message out once and clears it.
 * A TextWatcher restores the normal colors on every edit.
 */
package com.solrelix.dottery.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.solrelix.dottery.android.Attributes;
import com.solrelix.dottery.android.R;

import java.util.regex.Pattern;

public class ValidatedEditText extends EditText {

    private String requiredMessage;
    private boolean required;
    private int minLength;
    private int maxLength;
    private Pattern customPattern;
    private String customPatternMessage;
    /**
     * -1 means no built-in format, and the value is set before attributes are read.
     */
    private int validationType = -1;
    private String minLengthMessage;
    private String maxLengthMessage;
    private Pattern formatPattern;
    private String formatMessage;
    /**
     * Static, so it is shared by all instances: the first field to fail since the last
     * getErrorMessage keeps its message, and later failures do not overwrite it.
     */
    private static String errorMessage;

    /**
     * Skips applyAttributes, so no rules, font or text watcher are set up.
     */
    public ValidatedEditText(Context context) {
        super(context);
    }

    public ValidatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public ValidatedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                                                        Attributes.Styleables.ValidatedEditText);

        required = attributes.getBoolean(R.styleable.ValidatedEditText_required, false);
        requiredMessage = attributes.getString(R.styleable.ValidatedEditText_requiredMessage);
        // Each message falls back to "Field is invalid" when its attribute is missing.
        if (requiredMessage == null) requiredMessage = "Field is invalid";

        // -1 turns off this length bound in isValid.
        minLength = attributes.getInt(R.styleable.ValidatedEditText_minLength, -1);
        minLengthMessage = attributes.getString(R.styleable.ValidatedEditText_minLengthMessage);
        if (minLengthMessage == null) minLengthMessage = "Field is invalid";

        maxLength = attributes.getInt(R.styleable.ValidatedEditText_maxLength, -1);
        maxLengthMessage = attributes.getString(R.styleable.ValidatedEditText_maxLengthMessage);
        if (maxLengthMessage == null) maxLengthMessage = "Field is invalid";

        validationType = attributes.getInt(R.styleable.ValidatedEditText_validationType, -1);
        // Types 0 to 4 each pick an anchored format: 0 an e-mail shape, 1 and 2 any text of at
        // least 6 and 2 characters, 3 a ten-digit phone number with optional brackets, spaces or
        // dashes, and 4 a steamcommunity.com trade-offer URL. Any other value leaves formatPattern
        // null.
        if (validationType != -1) {
            if (validationType == 0) {
                formatPattern = Pattern.compile("^[-\\w.]+[\\+]?[A-Za-z0-9]*@([A-Za-z0-9][-A-Za-z0-9]*\\.)+[A-Za-z]{2,4}$");
            }
            if (validationType == 1) {
                formatPattern = Pattern.compile("^([0-9]*)([a-zA-Z]*).{6,}$");
            }
            if (validationType == 2) {
                formatPattern = Pattern.compile("^([0-9]*)([a-zA-Z]*).{2,}$");
            }
            if (validationType == 3) {
                formatPattern = Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$");
            }
            if (validationType == 4) {
                formatPattern = Pattern.compile("^http[s]?://steamcommunity\\.com/tradeoffer/new/[?]partner=[0-9]*&token=[a-zA-Z0-9]*[/]?$");
            }
        }
        formatMessage = attributes.getString(R.styleable.ValidatedEditText_formatMessage);
        if (formatMessage == null) formatMessage = "Field is invalid";

        // Get the custom pattern & message
        String customPattern = attributes.getString(R.styleable.ValidatedEditText_customPattern);
        // An empty or absent custom pattern leaves customPattern null, which skips that check.
        if (!TextUtils.isEmpty(customPattern)) {
            this.customPattern = Pattern.compile(customPattern);
        }
        this.customPatternMessage = attributes.getString(R.styleable.ValidatedEditText_customPatternMessage);
        if (TextUtils.isEmpty(customPatternMessage)) customPatternMessage = "Field is invalid";

        attributes.recycle();

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/LibreBaskerville_Regular.ttf");
        setTypeface(font);

        // textWatcher is already assigned here because field initializers run before the
        // constructor body calls applyAttributes.
        addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
           // Any edit restores white text and a grey hint, which removes the red error look.
           setDefaultColor();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            setDefaultColor();
        }
    };

    /**
     * Validate the field if visible
     */
    public boolean isValid() {
        boolean valid = true;
        // Check whether the field is visible
        if (isShown()) {
            // The text is trimmed, so input made only of whitespace counts as empty for the
            // required and length checks.
            String text = getText().toString().trim();
            // Length of the field's text
            int textLength = text.length();

            // Read once before the checks, so a message left by an earlier field is kept.
            boolean isErrorMessageEmpty = TextUtils.isEmpty(errorMessage);

            // Check required
            if (required && TextUtils.isEmpty(text)) {
                if (isErrorMessageEmpty) {
                    errorMessage = requiredMessage;
           }
                setErrorColor();
                valid = false;

                // Check min length
            } else if (minLength != -1 && textLength < minLength) {
                // Reached only when the required check passed, so with minLength 3 the text "ab"
                // fails here.
                if (isErrorMessageEmpty) {
                    errorMessage = minLengthMessage;
                }
                setErrorColor();
                valid = false;

                // Check max length
            } else if (maxLength != -1 && textLength > maxLength) {
                if (isErrorMessageEmpty) {
                    errorMessage = maxLengthMessage;
                }
                setErrorColor();
                valid = false;

            } else if (formatPattern != null && !TextUtils.isEmpty(text) && !formatPattern.matcher(text).find()) {
                // Empty text skips the format check. find is used, but the anchored built-in
                // patterns still test the whole text.
                if (isErrorMessageEmpty) {
                    errorMessage = formatMessage;
                }
                setErrorColor();
                valid = false;

                // Check custom pattern
            } else if (customPattern != null && !TextUtils.isEmpty(text) && !customPattern.matcher(text).find()) {
                // Custom patterns also use find, so an unanchored pattern passes if it matches any
                // part of the text.
                if (isErrorMessageEmpty) {
                    errorMessage = customPatternMessage;
                }

                setErrorColor();
                valid = false;
            }
            if (valid && !TextUtils.isEmpty(getError())) {
                // On success, any error indicator previously shown through setError is removed.
                setError(null);
            }
        }
        // Hidden fields, where isShown is false, return true without touching the colors or the
        // message.
        return valid;
    }

    public void setErrorColor() {
        // Type 4 fields keep their color on failure, though they still fail and record a message.
        if (validationType != 4) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.color_red));
            setHintTextColor(ContextCompat.getColor(getContext(), R.color.color_red));
        }
    }

    public void setDefaultColor(){
        setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        setHintTextColor(ContextCompat.getColor(getContext(), R.color.middle_grey));
    }

    public static String getErrorMessage() {
        // Hands out the pending message and clears it, so a second call returns null until another
        // field fails.
        String error = errorMessage;
        errorMessage = null;
        return  error;
    }
}
