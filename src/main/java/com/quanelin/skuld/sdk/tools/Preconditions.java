/*
 * Argument checks that throw at once with the caller's message and return normally when the
 * condition holds.
 */
package com.quanelin.skuld.sdk.tools;

/**
 * argument checks that throw with the caller's message
 *
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * @throws NullPointerException with message if reference is null
     */
    public static void checkNotNull(Object reference, String message) {
        if (reference == null) {
            // NullPointerException rather than IllegalArgumentException, following the usual Java
            // convention for null arguments.
            throw new NullPointerException(message);
        }
    }

    /**
     * @throws IllegalArgumentException with message if expression is false
     */
    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalArgumentException with message if str is null or ""
     */
    public static void checkNotNullOrEmpty(String str, String message) {
        // Only null and "" fail. A blank string such as " " passes, unlike SDKTools.isNullOrEmpty,
        // which trims first.
        if (str == null || str.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
