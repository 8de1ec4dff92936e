/*
 * Fixed values for one TVCClient upload: video and cover paths, their types, and the name sent
 * URL-encoded.
 */
package com.tencent.liteav.demo.videoupload.impl;

public class TVCUploadInfo {
    final String fileType, filePath, coverType, coverPath, fileName;

    public TVCUploadInfo(String fileType, String filePath, String coverType, String coverPath, String fileName) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.coverType = coverType;
        this.coverPath = coverPath;
        this.fileName = fileName;
    }
}
