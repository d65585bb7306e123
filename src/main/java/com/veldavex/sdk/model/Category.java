/*
 * Serializable id and name pair; being Serializable lets it travel inside a serialized Offer.
 */
package com.veldavex.sdk.model;

import java.io.Serializable;

public class Category implements Serializable{
    private long serverId;
    private String name;

    public Category(long serverId, String name) {
        this.serverId = serverId;
        this.name = name;
    }

    public long getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }
}
