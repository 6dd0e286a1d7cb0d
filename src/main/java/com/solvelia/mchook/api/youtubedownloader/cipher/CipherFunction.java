/*
 * One transformation step: takes a character array and an identifier, and returns the resulting
 * characters.
 */
package com.solvelia.mchook.api.youtubedownloader.cipher;

public interface CipherFunction {

    char[] apply(char[] input, String identifier);
}
