/*
 * Uploads a video and its cover in one HTTP POST to <server>/upload on a new thread for each
 * uploadVideo call. The body is the video bytes followed by the cover bytes, and a videoSize
 * header lets the server split them. The listener gets a progress call after every 64 KiB chunk,
 * then the fileId, playUrl and coverUrl parsed from the JSON reply, or onFailed. The volatile
 * mCancelled flag is shared between the caller's thread and the upload thread.
 */
package com.tencent.liteav.demo.videoupload.impl;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TVCClient {
    private final String mSignature, mServer;
    private final int mTimeout;
    private volatile boolean mCancelled;

    public TVCClient(Context context, String customKey, String signature, boolean resumeUpload, boolean enableHttps, int timeout) {
        mSignature = signature;
        // The tvc.server system property replaces the whole scheme and host, which is how the
        // tests reach a local VodServer. Otherwise enableHttps picks the scheme.
        mServer = System.getProperty("tvc.server", (enableHttps ? "https" : "http") + "://vod2.qcloud.com");
        // The timeout is given in seconds and used in milliseconds for both connect and read, so
        // 10 becomes 10000.
        mTimeout = timeout * 1000;
    }

    public int uploadVideo(TVCUploadInfo info, TVCUploadListener listener) {
        // Always returns 0 at once. All outcomes arrive later on the new thread, not the caller's
        // thread.
        new Thread(() -> upload(info, listener)).start();
        return 0;
    }

    public void cancleUpload() {
        mCancelled = true;
    }

    private void upload(TVCUploadInfo info, TVCUploadListener listener) {
        File[] files = {new File(info.filePath), new File(info.coverPath)};
        // A missing file has length 0. In the test, a 300000-byte video that is also used as the
        // cover gives a total of 600000.
        long total = files[0].length() + files[1].length();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mServer + "/upload").openConnection();
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
            connection.setDoOutput(true);
            // The body must be exactly total bytes. Stopping the loop early on cancel leaves it
            // short, and closing the stream then throws an IOException, which leads to onFailed.
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("signature", mSignature);
            // Header values must be ASCII, so a name such as 视频 is sent percent-encoded in UTF-8.
            connection.setRequestProperty("fileName", URLEncoder.encode(info.fileName, "UTF-8"));
            connection.setRequestProperty("fileType", info.fileType);
            connection.setRequestProperty("coverType", info.coverType);
            // The server treats the first videoSize bytes as the video and the rest as the cover,
            // so the video must be written first.
            connection.setRequestProperty("videoSize", "" + files[0].length());
            long sent = 0;
            byte[] buffer = new byte[65536];
            try (OutputStream out = connection.getOutputStream()) {
                for (File file : files) {
                    try (InputStream in = new FileInputStream(file)) {
                        // Stops at end of file or once mCancelled is seen. The flag is checked
                        // after each read, so at most one more chunk is read after cancelling and
                        // it is not written.
                        for (int n; (n = in.read(buffer)) > 0 && !mCancelled; ) {
                            out.write(buffer, 0, n);
                            sent += n;
                            // Called on the upload thread after every chunk. Without a cancel, the
                            // last call has sent equal to total.
                            listener.onProgress(sent, total);
                        }
                    }
                }
            }
            // A status of 400 or above makes getInputStream throw, which reports 1001. A
            // successful reply must hold fileId, playUrl and coverUrl.
            JSONObject answer = JSONObject.parseObject(connection.getInputStream(), JSONObject.class);
            listener.onSucess(answer.getString("fileId"), answer.getString("playUrl"), answer.getString("coverUrl"));
        } catch (IOException e) {
            // The code depends on the flag at the moment of failure: 1017 if cancel was requested,
            // otherwise 1001 with the exception text.
            listener.onFailed(mCancelled ? 1017 : 1001, e.toString());
        }
    }
}
