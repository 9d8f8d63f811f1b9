package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the FFmpeg library's load-binary callback: a() reports that the binary could not
 * be loaded.
 */
public interface k {

    void a();
}
