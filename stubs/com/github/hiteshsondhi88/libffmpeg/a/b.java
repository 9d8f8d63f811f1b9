package com.github.hiteshsondhi88.libffmpeg.a;

/**
 * Stand-in for the FFmpeg library's "not supported on this device" exception: thrown when the
 * machine has no ffmpeg binary.
 */
public class b extends Exception {

    public b(String message) {
        super(message);
    }
}
