/*
 * Loads page text by URL, with settable request headers and retry count, and pulls the player
 * config out of loaded source text.
 */
package com.solvelia.mchook.api.youtubedownloader.extractor;

import com.solvelia.mchook.api.youtubedownloader.YoutubeException;

public interface Extractor {
    void setRequestProperty(String headerName, String headerValue);
    void setRetryOnFailure(int count);
    String loadUrl(String url) throws YoutubeException;
    String extractYtPlayerConfig(String source) throws YoutubeException;
}
