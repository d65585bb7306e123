package com.supersonic.ads.model;

/**
 * A rewarded-video reward: what the configuration's placement gives for a watched video.
 */
public class Reward {

    private final String name;
    private final int amount;

    public Reward(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    @Override
    public String toString() {
        // The amount, then the name; e.g. "10 coins".
        return amount + " " + name;
    }
}
