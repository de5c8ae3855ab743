/*
 * Two platform constants; their order gives ANDROID ordinal 0 and IOS ordinal 1.
 */
package com.quanelin.skuld.sdk.em;

/**
 * the platforms the game ships on
 *
 */
public enum Platform {
    ANDROID,
    IOS
}
