/*
 * Receives one upload's per-chunk progress, then its success or failure, on the upload thread.
 */
package com.tencent.liteav.demo.videoupload.impl;

public interface TVCUploadListener {
    void onSucess(String fileId, String playUrl, String coverUrl);

    void onProgress(long currentSize, long totalSize);

    void onFailed(int errCode, String errMsg);
}
