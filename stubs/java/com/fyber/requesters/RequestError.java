package com.fyber.requesters;

/**
 * Stand-in for the Fyber SDK's request error.
 */
public enum RequestError {
    SDK_NOT_STARTED
}
