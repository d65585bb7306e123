/*
 * Lets a component react to the back button and to the user leaving.
 */
package com.fyber.requester;

public interface ActivityEventListener {
    boolean notifyOnBackPressed();
    void notifyOnUserLeft();
}
