package com.fyber.g;

/**
 * Stand-in for the Fyber SDK's request error.
 */
public enum f {
    SDK_NOT_STARTED
}
