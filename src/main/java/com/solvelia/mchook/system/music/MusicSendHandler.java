/*
 * Wraps a decoded audio stream as a JDA send handler, returning the stream's bytes in a wrapped
 * buffer each time audio is requested.
 */
package com.solvelia.mchook.system.music;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.annotation.Nullable;
import javax.sound.sampled.AudioInputStream;

import net.dv8tion.jda.api.audio.AudioSendHandler;

public class MusicSendHandler implements AudioSendHandler {

    AudioInputStream audio;
    int pos;
    public MusicSendHandler(AudioInputStream audio) {
        this.audio = audio;
    }

    @Override
    public boolean canProvide() {
        return false;
    }

    @Override
    public @Nullable ByteBuffer provide20MsAudio() {
        // The buffer is sized from the stream's frame count and wraps whatever read fills;
        // unfilled bytes stay zero, and a read failure is only printed.
        int frameLength = (int) audio.getFrameLength();
        byte[] data = new byte[frameLength];
        try {
            audio.read(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ByteBuffer.wrap(data);
    }
}
