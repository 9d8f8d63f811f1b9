package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the FFmpeg library's load-binary callback: onFailure() reports that the binary
 * could not be loaded.
 */
public class LoadBinaryResponseHandler {

    public void onFailure() {
    }
}
