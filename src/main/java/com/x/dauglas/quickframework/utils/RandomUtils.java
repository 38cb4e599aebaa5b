/*
 * Builds strings by drawing each character uniformly from the 62 letters and digits, using one
 * shared Random.
 */
package com.x.dauglas.quickframework.utils;

import java.util.Random;

/**
 * Random strings of letters and digits.
 */
public class RandomUtils {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random _random = new Random();

    /**
     * A length of 0 gives an empty string; a negative length throws from the StringBuilder
     * capacity.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(_random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
