package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the FFmpeg library's execute callback, called on the main thread: b() start,
 * c(line) progress, b(output) success, a(output) failure, b_() finish.
 */
public interface d {

    void a(String output);

    void b(String output);

    void c(String line);

    void b();

    void b_();
}
