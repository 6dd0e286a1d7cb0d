/*
 * Turns an encrypted signature string into a usable signature string.
 */
package com.solvelia.mchook.api.youtubedownloader.cipher;

public interface Cipher {

    String getSignature(String encryptedSignature);
}
