package com.solrelix.dottery.android.api;

import android.content.Context;

import com.solrelix.dottery.android.api.model.ChestList;
import com.solrelix.dottery.android.api.model.HeroList;
import com.solrelix.dottery.android.api.model.TextPair;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The chest screens' calls: heroes, the chest list and the feed of chest winners, on the same
 * backend and client as DotteryApi.
 */
public class AppServer extends DotteryApi {

    /**
     * Builds its own client and reads the stored token once, as every DotteryApi does.
     */
    public AppServer(Context context) {
        super(context);
    }

    /**
     * Returns an unstarted Call; the caller executes or enqueues it, and its answer arrives on the
     * main thread.
     */
    public Call<HeroList> getHeroes() {
        return endpoints.getHeroes();
    }

    /** A null hero id lists the chests of every hero. */
    public Call<ChestList> getChests(Integer heroId) {
        return endpoints.getChests(heroId);
    }

    /**
     * Each element of the feed is read by the TextPair deserializer registered in DotteryApi.
     */
    public Call<ArrayList<TextPair>> getChestWinnersFeed() {
        return endpoints.getChestWinnersFeed();
    }
}
