/*
 * Turns one or more media files into a single output video with the LiteAV editor or joiner. The
 * files come either from a videoPath extra or from the system content picker. generate() writes a
 * timestamped mp4 into the app's files dir, picking the joiner, a picture list or a single video
 * source from mChooseType. The editor's completion comes back through onGenerateComplete, and
 * TCVideoRecordActivity.sendResult then broadcasts or toasts and finishes this screen. onCreate
 * must run first, because it stores the type that onActivityResult and generate both read.
 */
package com.tencent.liteav.demo.ugccommon;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoJoiner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// CHOOSE_TYPE 0 编辑视频，1 合成视频，3 图片生成视频
public class TCVideoJoinChooseActivity extends Activity implements TXVideoEditer.TXVideoGenerateListener {
    private int mChooseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0. A caller that only passes videoPath, as the recorder does,
        // therefore reaches the single-video editor branch.
        mChooseType = getIntent().getIntExtra("CHOOSE_TYPE", 0);
        String videoPath = getIntent().getStringExtra("videoPath");
        // With a path already given, the picker is skipped and generation starts inside onCreate.
        if (videoPath != null) {
            generate(Collections.singletonList(videoPath));
        } else {
            // Request code 1 is not checked in onActivityResult. Multiple selection is allowed for
            // every type except 0, and only type 3 asks for images.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(mChooseType == 3 ? "image/*" : "video/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mChooseType != 0), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancel or any other non-OK result ends the screen without toast or broadcast.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        List<String> paths = new ArrayList<>();
        ClipData clip = data.getClipData();
        try {
            // A multi-select result arrives as ClipData and each item is read. With no ClipData
            // the loop runs once on getData(). For example, picking /a.mp4 and /b.mp4 gives two
            // passes, and a single setData pick gives one.
            for (int i = 0; i < (clip != null ? clip.getItemCount() : 1); i++) {
                Uri uri = clip != null ? clip.getItemAt(i).getUri() : data.getData();
                String path = uri.getPath();
                // content URI 先复制成文件
                if ("content".equals(uri.getScheme())) {
                    // Content URIs have no usable file path, so the stream is copied to a cache
                    // file named by nanoTime, with no extension.
                    path = getCacheDir() + "/" + System.nanoTime();
                    try (InputStream in = getContentResolver().openInputStream(uri)) {
                        Files.copy(in, new File(path).toPath());
                    }
                }
                paths.add(path);
            }
            // Generation only starts once every item has been resolved. One failed copy aborts the
            // whole selection.
            generate(paths);
        } catch (IOException e) {
            // A failed copy, or a copy onto an existing name (FileAlreadyExistsException is an
            // IOException), shows the error and ends the screen with no broadcast.
            Toast.makeText(this, "失败 " + e, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void generate(List<String> paths) {
        String outputPath = new File(getFilesDir(), System.currentTimeMillis() + ".mp4").getPath();
        // Type 1 hands the whole list to the joiner in the order picked.
        if (mChooseType == 1) {
            TXVideoJoiner joiner = new TXVideoJoiner();
            joiner.setVideoPathList(paths);
            joiner.setVideoGenerateListener(this);
            joiner.joinVideo(outputPath);
            return;
        }
        TXVideoEditer editer = new TXVideoEditer();
        if (mChooseType == 3) {
            // Type 3 passes every path as a picture. Any other type uses only the first path, so
            // extra picks are ignored.
            editer.setPictureList(paths);
        } else {
            editer.setVideoPath(paths.get(0));
        }
        // The listener is set before generateVideo so that the completion, which may arrive during
        // the call, reaches this activity.
        editer.setVideoGenerateListener(this);
        editer.generateVideo(outputPath);
    }

    @Override
    public void onGenerateComplete(TXRecordCommon.TXRecordResult result) {
        // sendResult finishes this activity whether the result is success or failure.
        TCVideoRecordActivity.sendResult(this, result);
    }
}
