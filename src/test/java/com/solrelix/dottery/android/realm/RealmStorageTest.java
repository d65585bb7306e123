package com.solrelix.dottery.android.realm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrelix.dottery.android.realm.model.Level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealmStorageTest {

    @Test
    public void levelSavedBeforeAnyProfileIsKept() {
        Level level = new Level();
        level.realmSet$value(4);
        level.realmSet$currentXp(30);

        RealmStorage storage = new RealmStorage();
        storage.saveLevel(level);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, storage.getLevel().realmGet$value());
        assertEquals(30, storage.getLevel().realmGet$currentXp());
    }
}
