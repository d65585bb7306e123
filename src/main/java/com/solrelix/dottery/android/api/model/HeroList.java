/*
 * Wraps a list of Hero records in a list that starts empty rather than null.
 */
package com.solrelix.dottery.android.api.model;

import com.solrelix.dottery.android.realm.model.Hero;

import java.util.ArrayList;

public class HeroList {
    public ArrayList<Hero> heroes = new ArrayList<>();
}
