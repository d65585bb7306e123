/*
 * Maps objects to random nonzero long ids in one static map, so an object can be looked up later
 * from its id alone. registerObject hands out a new id, or returns the current one while that id
 * is still mapped. unregisterObject removes the mapping and sets the id back to 0.
 */
package com.vk.sdk;

import java.util.HashMap;
import java.util.Random;

public class VKObject {
    private static final HashMap<Long, VKObject> registeredObjects = new HashMap<>();
    private long registeredObjectId = 0;

    public static VKObject getRegisteredObject(long id){
        return registeredObjects.get(id);
    }

    public long registerObject(){
        // Id 0 is never issued, so registeredObjectId == 0 means "not registered" unless 0 was put
        // in the map elsewhere.
        if (registeredObjects.containsKey(registeredObjectId)){
            return registeredObjectId;
        }
        Random random = new Random();
        long id;
        do{
            id = random.nextLong();
        }while (registeredObjects.containsKey(id) || id == 0);
        registeredObjects.put(id, this);
        registeredObjectId = id;
        return id;
    }

    public void unregisterObject(){
        registeredObjects.remove(registeredObjectId);
        registeredObjectId = 0;
    }
}
