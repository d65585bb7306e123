/*
 * Lists three hero attribute constants: strength, agility and intelligence.
 */
package com.solrelix.dottery.android.ui.chest;

public enum HeroAttribute {
    STRENGTH, AGILITY, INTELLIGENCE
}
