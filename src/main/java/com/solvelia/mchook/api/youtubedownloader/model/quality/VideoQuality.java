/*
 * Video quality levels from highres down to tiny, plus unknown and noVideo.
 */
package com.solvelia.mchook.api.youtubedownloader.model.quality;

public enum VideoQuality {
    unknown,
    highres,
    hd2880p,
    hd2160,
    hd1440,
    hd1080,
    hd720,
    large,
    medium,
    small,
    tiny,
    noVideo
}
