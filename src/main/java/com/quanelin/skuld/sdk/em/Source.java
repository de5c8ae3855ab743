package com.quanelin.skuld.sdk.em;

/**
 * who fills in a field
 *
 */
public enum Source {
    /**
     * sent by the game
     */
    GAME,
    /**
     * set by the sdk's receiver
     */
    SDK_RECEIVER
}
