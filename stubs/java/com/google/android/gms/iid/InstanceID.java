// Stand-in for Play services' InstanceID (not served): one instance id per process.
package com.google.android.gms.iid;

import android.content.Context;

import java.util.UUID;

public class InstanceID {

    private static final InstanceID INSTANCE = new InstanceID(UUID.randomUUID().toString());

    private final String id;

    private InstanceID(String id) {
        this.id = id;
    }

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }
}
