/*
 * Callback for a download: progress updates, the finished file, or a failure.
 */
package com.solvelia.mchook.api.youtubedownloader;

import java.io.File;

public interface OnYoutubeDownloadListener {

    void onDownloading(int progress);

    void onFinished(File file);

    void onError(Throwable throwable);
}
