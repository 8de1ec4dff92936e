/*
 * Records one video with a config built from intent extras, using an empty FrameLayout as the
 * preview that a tap stops. onRecordComplete either forwards a successful video to the edit
 * chooser or ends through sendResult. sendResult is shared with the chooser screens: on retCode 0
 * it broadcasts the video path, cover path and duration to this app's own package, otherwise it
 * toasts the code and message, and it finishes the calling activity either way. The recorder is
 * released in onDestroy.
 */
package com.tencent.liteav.demo.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.liteav.demo.videoediter.TCVideoEditChooseActivity;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

public class TCVideoRecordActivity extends Activity implements TXRecordCommon.ITXVideoRecordListener {
    /**
     * One recorder per activity, created with it and released in onDestroy, so it must not be
     * reused after the activity is destroyed.
     */
    private final TXUGCRecord mRecorder = new TXUGCRecord();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras, or the reads below fail on null. Keys without a
        // given default read as 0 or false when missing.
        Bundle extras = getIntent().getExtras();
        TXRecordCommon.TXUGCCustomConfig config = new TXRecordCommon.TXUGCCustomConfig();
        config.minDuration = extras.getInt("record_config_min_duration");
        config.maxDuration = extras.getInt("record_config_max_duration");
        config.aspectRatio = extras.getInt("record_config_aspect_ratio");
        config.homeOrientation = extras.getInt("record_config_home_orientation");
        config.touchFocus = extras.getBoolean("record_config_touch_focus");
        // Any resolution extra forces quality to -1; otherwise recommend_quality is used, with a
        // default of 1. The plug test sends resolution 2 and recommend_quality 2, giving quality
        // -1, resolution 2, bitrate 1800, fps 20 and gop 3.
        config.videoQuality = extras.containsKey("record_config_resolution") ? -1 : extras.getInt("record_config_recommend_quality", 1);
        config.videoResolution = extras.getInt("record_config_resolution", 1);
        // The key really is spelled bite_rate, and senders must use the same spelling.
        config.videoBitrate = extras.getInt("record_config_bite_rate", 2400);
        config.videoFps = extras.getInt("record_config_fps", 20);
        config.videoGop = extras.getInt("record_config_gop", 3);

        // 点击预览停止录制
        FrameLayout preview = new FrameLayout(this);
        preview.setOnClickListener(view -> mRecorder.stopRecord());
        setContentView(preview);
        // The listener must be in place before startRecord, since completion is delivered to
        // onRecordComplete, possibly inside that call.
        mRecorder.setVideoRecordListener(this);
        mRecorder.startCameraPreview(config, preview);
        mRecorder.startRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preview is stopped before the recorder is released.
        mRecorder.stopCameraPreview();
        mRecorder.release();
    }

    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        // The editor hand-off happens only on success with go_editer set; a failure always goes to
        // sendResult, which toasts.
        if (result.retCode == 0 && getIntent().getBooleanExtra("record_config_go_editer", false)) {
            // The edit chooser gets the path and skips its picker. This screen finishes so that
            // only the chooser goes on to report a result.
            startActivity(new Intent(this, TCVideoEditChooseActivity.class).putExtra("videoPath", result.videoPath));
            finish();
        } else {
            sendResult(this, result);
        }
    }

    // 录制、编辑、合成的结果
    public static void sendResult(Activity activity, TXRecordCommon.TXRecordResult result) {
        if (result.retCode == 0) {
            // setPackage limits delivery to receivers in this app. code is the string "0", not an
            // int, and duration is sent as a long.
            activity.sendBroadcast(new Intent("android.intent.action.Video_Record").setPackage(activity.getPackageName())
                    .putExtra("code", "0").putExtra("videoPath", result.videoPath)
                    .putExtra("imagePath", result.coverPath).putExtra("duration", result.duration));
        } else {
            // The text reads "失败 <retCode> <descMsg>", for example "失败 -5 licence 校验失败", which the
            // tests match exactly.
            Toast.makeText(activity, "失败 " + result.retCode + " " + result.descMsg, Toast.LENGTH_LONG).show();
        }
        activity.finish();
    }
}
