/*
 * Login outcomes that helper activities send as ordinals and LoginActivity decodes.
 */
package com.solrelix.dottery.android.ui.auth;

enum LoginStatus {
    LOGGED,
    CANCELED,
    FAILURE
}
