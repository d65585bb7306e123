/*
 * Copies the SDK's resource ids out of the app's R into int constants, one nested class per
 * resource kind, so SDK code names its layouts, views, colours, strings and dimensions through
 * ResourceIds. Each field is a plain copy of the matching R field, so renaming or removing a
 * resource in res stops this class from compiling until the field here follows.
 */
package com.veldavex.sdk;

import com.solrelix.dottery.android.R;

/**
 * The SDK's resources, which ship in the app's res and so are numbered in the app's R.
 */
public final class ResourceIds {

    /**
     * Named after R's own layout class; the screens that OfferWallActivity and MissingActivity set
     * as content views come from LayoutIds instead.
     */
    public static final class layout {
        public static final int ot_input_fragment = R.layout.ot_input_fragment;
        public static final int ot_multiselect_fragment = R.layout.ot_multiselect_fragment;
        public static final int ot_checkbox = R.layout.ot_checkbox;
        public static final int ot_switch_fragment = R.layout.ot_switch_fragment;
        public static final int ot_radio_button = R.layout.ot_radio_button;
    }

    /**
     * Named after R's own id class; the views the two activities look up come from ViewIds
     * instead.
     */
    public static final class id {
        public static final int input_question_txt = R.id.input_question_txt;
        public static final int input_answer_edit = R.id.input_answer_edit;
        public static final int checkbox_layout = R.id.checkbox_layout;
        public static final int multiselect_question_txt = R.id.multiselect_question_txt;
        public static final int switch_question_txt = R.id.switch_question_txt;
        public static final int radio_group = R.id.radio_group;
    }

    /**
     * ot_activity_offer_wall and ot_activity_missing are the content views set in the onCreate of
     * OfferWallActivity and MissingActivity.
     */
    public static final class LayoutIds {
        public static final int ot_item_click = R.layout.ot_item_click;
        public static final int ot_item_offer = R.layout.ot_item_offer;
        public static final int ot_item_offer_ni = R.layout.ot_item_offer_ni;
        public static final int ot_activity_offer_wall = R.layout.ot_activity_offer_wall;
        public static final int ot_activity_missing = R.layout.ot_activity_missing;
        public static final int ot_activity_survey = R.layout.ot_activity_survey;
    }

    /**
     * OfferWallActivity finds its list, status line and four tab buttons through these ids, and
     * MissingActivity casts ot_missing_email, ot_missing_description and ot_missing_username to
     * EditText, so those three views must be EditTexts in the layout.
     */
    public static final class ViewIds {
        public static final int root = R.id.root;
        public static final int timestamp = R.id.timestamp;
        public static final int offer_name = R.id.offer_name;
        public static final int amount = R.id.amount;
        public static final int click_status = R.id.click_status;
        public static final int missing_btn = R.id.missing_btn;
        public static final int name = R.id.name;
        public static final int description = R.id.description;
        public static final int currency_name = R.id.currency_name;
        public static final int image = R.id.image;
        public static final int ot_list = R.id.ot_list;
        public static final int ot_status = R.id.ot_status;
        public static final int ot_offers_tab = R.id.ot_offers_tab;
        public static final int ot_apps_tab = R.id.ot_apps_tab;
        public static final int ot_surveys_tab = R.id.ot_surveys_tab;
        public static final int ot_history_tab = R.id.ot_history_tab;
        public static final int ot_question_container = R.id.ot_question_container;
        public static final int ot_next_btn = R.id.ot_next_btn;
        public static final int ot_missing_title = R.id.ot_missing_title;
        public static final int ot_missing_email = R.id.ot_missing_email;
        public static final int ot_missing_username = R.id.ot_missing_username;
        public static final int ot_missing_description = R.id.ot_missing_description;
        public static final int ot_missing_photo_btn = R.id.ot_missing_photo_btn;
        public static final int ot_missing_send_btn = R.id.ot_missing_send_btn;
    }

    /**
     * Kept as resource ids; they become colour values only when resolved through the app's
     * Resources.
     */
    public static final class ColorIds {
        public static final int ot_list_item_first = R.color.ot_list_item_first;
        public static final int ot_list_item_second = R.color.ot_list_item_second;
    }

    /**
     * ot_missing_currency and ot_photos_attached are format strings: MissingActivity passes the
     * currency to the first and the number of attached photos to the second, so each needs a
     * matching placeholder.
     */
    public static final class StringIds {
        public static final int ot_missing_currency = R.string.ot_missing_currency;
        public static final int ot_loading = R.string.ot_loading;
        public static final int ot_no_offers = R.string.ot_no_offers;
        public static final int ot_no_clicks = R.string.ot_no_clicks;
        public static final int ot_answer_required = R.string.ot_answer_required;
        public static final int ot_photos_attached = R.string.ot_photos_attached;
    }

    public static final class DimenIds {
        public static final int ot_img_rounded_in_pixels = R.dimen.ot_img_rounded_in_pixels;
    }
}
