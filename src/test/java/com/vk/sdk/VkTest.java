/*
 * Checks VKObject's registry. Registering gives a nonzero id, and registering the same object
 * again returns that same id. The id finds the object until unregisterObject is called, after
 * which the lookup gives null.
 */
package com.vk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VkTest {

    @Test
    public void registeredObjectIsFoundByItsIdUntilUnregistered() {
        VKObject object = new VKObject();
        long id = object.registerObject();
        assertNotEquals(0, id);
        assertEquals(id, object.registerObject());
        assertSame(object, VKObject.getRegisteredObject(id));
        object.unregisterObject();
        assertNull(VKObject.getRegisteredObject(id));
    }
}
