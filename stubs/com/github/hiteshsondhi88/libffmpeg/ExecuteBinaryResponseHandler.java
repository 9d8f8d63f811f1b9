package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the FFmpeg library's execute callback, called on the main thread: onStart(),
 * onProgress(line), onSuccess(output) or onFailure(output), then onFinish().
 */
public class ExecuteBinaryResponseHandler {

    public void onSuccess(String output) {
    }

    public void onProgress(String line) {
    }

    public void onFailure(String output) {
    }

    public void onStart() {
    }

    public void onFinish() {
    }
}
