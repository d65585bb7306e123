/*
 * Wraps a list of Reward entries in a list that starts empty rather than null.
 */
package com.solrelix.dottery.android.api.model;

import java.util.ArrayList;

public class RewardList {
    public ArrayList<Reward> rewards = new ArrayList<>();
}
