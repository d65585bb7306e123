/*
 * Formatting and clipboard helpers. getTimeLeft turns a seconds count into a localized "time left"
 * string in one of three styles, and getDate turns a seconds timestamp into a day, month and year.
 * Both take seconds and multiply by 1000 before doing any millisecond work. getLocale reduces the
 * device country to one of two language codes.
 */
package com.solrelix.dottery.android.ui.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;

import com.solrelix.dottery.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * Returns "ru" when the default locale's country is RU or UA, compared without regard to case,
     * and "en" for any other country, including an empty one.
     */
    public static String getLocale() {
        String country = Locale.getDefault().getCountry();
        if(!country.equalsIgnoreCase("ru") && !country.equalsIgnoreCase("ua")) {
            return "en";
        } else{
            return "ru";
        }
    }

    public static String getTimeLeft(Context context, long seconds, TimeLeftStyle style) {
        // Converts seconds to milliseconds in long arithmetic, so large second counts do not
        // overflow int.
        long difference = seconds * 1000;

        String result = "";
        Resources resources = context.getResources();
        //If 24hr or more
        if (difference >= (24 * 3600 * 1000)) {
            // Adds one day to the floor, so the count rounds up. Example: 90,000 s gives 1 + 1 = 2
            // days, and exactly 86,400 s also gives 2, because the +1 applies even with no
            // remainder.
            long days = (difference / 1000) / 24 / 3600 + 1;
            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            String daysStr = resources.getQuantityString(R.plurals.days_plurals, (int) days, (int) days);
            // A null style throws a NullPointerException at the switch. The default branch repeats
            // the LOTTERY format, so it serves as a fallback for any other constant.
            switch (style) {
                case LOTTERY:
                    result = context.getString(R.string.text_format_days_left, daysStr);
                    break;
                case CHEST:
                    result = context.getString(R.string.text_format_chest_days_left, daysStr);
                    break;
                case MORE_POINTS:
                    result = context.getString(R.string.text_format_more_points_days_left, daysStr);
                    break;
                default:
                    result = context.getString(R.string.text_format_days_left, daysStr);
                    break;
            }
        } else {//If less -> show in hours and minutes
            // Example: 5,430 s gives 90 whole minutes, so hours = 1 and minutes = 90 - 60 = 30.
            // Zero or negative input also lands in this branch.
            int hours = (int) ((difference / 1000) / 60 / 60);
            int minutes = (int) ((difference / 1000) / 60) - hours * 60;
            switch (style) {
                case LOTTERY:
                    result = context.getString(R.string.text_format_time_left, String.valueOf(hours), String.valueOf(minutes));
                    break;
                case CHEST:
                    result = context.getString(R.string.text_format_chest_time_left, String.valueOf(hours), String.valueOf(minutes));
                    break;
                case MORE_POINTS:
                    result = context.getString(R.string.text_format_more_points_time_left, String.valueOf(hours), String.valueOf(minutes));
                    break;
                default:
                    result = context.getString(R.string.text_format_time_left, String.valueOf(hours), String.valueOf(minutes));
                    break;
            }
        }
        return result;
    }

    public static void copyToClipBoard(Context context, String referralCode) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries plain text, and "Referral code" is its user-visible label.
        ClipData clip = ClipData.newPlainText("Referral code", referralCode);
        clipboard.setPrimaryClip(clip);
    }

    public static String getDate(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
        // The timestamp is in seconds. The month name follows the default locale because the
        // pattern uses MMMM with Locale.getDefault().
        return dateFormat.format(new Date(timestamp*1000));
    }

    public enum TimeLeftStyle {
        LOTTERY, CHEST, MORE_POINTS
    }
}
