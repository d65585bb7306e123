/*
 * Holds stateless view helpers: progress dialogs, the soft keyboard, dp-to-pixel conversion,
 * snackbars with coloured text, and word capitalization. The dialog helpers check for null and for
 * the dialog's current state, so repeated show or hide calls do nothing.
 */
package com.solrelix.dottery.android.ui.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solrelix.dottery.android.R;

public class UiUtils {

    public static void showProgressDialog(ProgressDialog dialog, boolean isCancelable) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCancelable(isCancelable);
            dialog.show();
        }
    }

    public static void hideProgressDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            // cancel(), unlike dismiss(), also fires the dialog's cancel listener before closing
            // it.
            dialog.cancel();
        }
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The EditText's window token identifies the window; flag 0 hides the keyboard however it
        // was opened.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static float dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The result is not rounded. Example: at density 2.0, 16 dp gives 32.0 px.
        return dp * displayMetrics.density;
    }

    public static void showSnackbar(Context context, View view, int messageId, @ColorRes int textColor) {
        Snackbar snackbar = Snackbar.make(view, context.getString(messageId), Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        // The message view is looked up by the design library's snackbar_text id so its colour can
        // be changed.
        TextView textView = (TextView)snackbarView.findViewById(R.id.snackbar_text);
        // textColor is a colour resource id, resolved here against the given context.
        textView.setTextColor(ContextCompat.getColor(context, textColor));
        snackbar.show();
    }

    public static void showSnackbar(Context context, View view, String message, @ColorRes int textColor) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView)snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, textColor));
        snackbar.show();
    }

    /**
     * Uppercases the first character of each word and leaves the rest unchanged. Example: " hello
     * world" splits into "", "hello", "", "", "world" and becomes "Hello World". Tabs and newlines
     * between words become single spaces.
     */
    public static String capitalize(String str)
    {
        // Null and empty input are returned unchanged.
        if(TextUtils.isEmpty(str))
            return str;

        StringBuilder builder = new StringBuilder();
        String[] arr = str.split("\\s");
        for (String s : arr){
            // consecutive or leading whitespace yields empty parts
            if (s.isEmpty())
                continue;
            char first = Character.toUpperCase(s.charAt(0));
            builder.append(first + s.substring(1)).append(" ");
        }
        // The trim drops the space appended after the last word.
        return builder.toString().trim();
    }
}
