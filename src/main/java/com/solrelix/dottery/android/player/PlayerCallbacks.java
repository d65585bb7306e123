package com.solrelix.dottery.android.player;

public interface PlayerCallbacks {

    /** Called each time PlayerController has built a new player; the data source is set then. */
    interface OnPlayerCreatedListener {
        /**
         * Runs synchronously inside initPlayer, after the event listener has been added.
         */
        void onPlayerCreated();
    }
}
