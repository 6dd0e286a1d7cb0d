/*
 * Audio quality levels, where unknown and noAudio mark undetermined or absent audio.
 */
package com.solvelia.mchook.api.youtubedownloader.model.quality;

public enum AudioQuality {
    unknown,
    high,
    medium,
    low,
    noAudio
}
