/*
 * Builds a Cipher from player source text, and lets callers register named cipher functions and
 * initial-function patterns keyed by signature length.
 */
package com.solvelia.mchook.api.youtubedownloader.cipher;

import com.solvelia.mchook.api.youtubedownloader.YoutubeException;

public interface CipherFactory {

    Cipher createCipher(String playerSource) throws YoutubeException;

    void addFunctionEquivalent(String name, CipherFunction function);

    void addInitialFunctionPattern(int sigLen, String pattern);
}
