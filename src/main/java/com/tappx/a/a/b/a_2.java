package com.tappx.a.a.b;

/**
 * Option carried by com.tappx.sdk.mr.I (its field h); travels through a Parcel as its name.
 */
public enum a_2 {
    NONE;

    /**
     * The name of the value, or null for null.
     */
    public static String a(a_2 value) {
        return value == null ? null : value.name();
    }

    /**
     * The value of that name, or null for null.
     */
    public static a_2 a(String name) {
        // An unknown name throws IllegalArgumentException from valueOf.
        return name == null ? null : valueOf(name);
    }
}
