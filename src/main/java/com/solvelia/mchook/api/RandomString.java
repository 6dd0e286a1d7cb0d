/*
 * Builds each token from characters drawn independently from the symbol set, using one
 * SecureRandom per instance.
 */
package com.solvelia.mchook.api;

import java.security.SecureRandom;

/**
 * Random tokens of a fixed length, made of letters and digits.
 */
public class RandomString {
    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();
    private final int length;

    public RandomString(int length) {
        this.length = length;
    }

    public String nextString() {
        // A negative length throws NegativeArraySizeException here, and a length of zero gives an
        // empty token.
        StringBuilder token = new StringBuilder(length);
        // Each index is uniform over 0 to 61, so 8 characters give 62^8 possible tokens.
        for (int i = 0; i < length; i++) token.append(SYMBOLS.charAt(random.nextInt(SYMBOLS.length())));
        return token.toString();
    }
}
