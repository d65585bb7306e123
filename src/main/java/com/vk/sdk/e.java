package com.vk.sdk;

import java.util.HashMap;
import java.util.Random;

public class e {
    /**
     * Static map shared by all instances; entries stay until unregisterObject, keeping the objects
     * reachable.
     */
    private static final HashMap<Long, e> a = new HashMap<>();
    private long b = 0;

    public static e getRegisteredObject(long id){
        return a.get(id);
    }

    public long registerObject(){
        // Id 0 is never issued, so b == 0 means "not registered" unless 0 was put in the map
        // elsewhere.
        if (a.containsKey(b)){
            return b;
        }
        Random random = new Random();
        long id;
        do{
            id = random.nextLong();
        }while (a.containsKey(id) || id == 0);
        a.put(id, this);
        b = id;
        return id;
    }

    public void unregisterObject(){
        a.remove(b);
        b = 0;
    }
}
