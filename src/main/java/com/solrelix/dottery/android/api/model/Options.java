package com.solrelix.dottery.android.api.model;

/**
 * The app settings: three switches and the address of the gift shop.
 */
public class Options {
    public boolean emailSignUp;
    public boolean rateUsPopup;
    public boolean enterCode;
    public String giftUrl;
}
