package com.solrelix.dottery.android.api.model;

import com.solrelix.dottery.android.realm.model.Level;

/**
 * One participant of a lottery as the details screen lists it.
 */
public class Participant {
    public String firstName;
    public String lastName;
    public boolean isCurrentUser;
    public double chance;
    public int tickets;
    public PointsBack pointsBack;
    public Level level;
    public String avatarUrl;

    public String getFullName() {
        // A null first or last name prints as "null" in the full name.
        return firstName + " " + lastName;
    }
}
