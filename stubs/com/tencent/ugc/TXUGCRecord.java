// Stand-in for Tencent's LiteAV recorder: no camera; the licence server refuses, so recording ends on -5.
package com.tencent.ugc;

import android.view.View;

public class TXUGCRecord {
    private TXRecordCommon.ITXVideoRecordListener mListener;

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        mListener = listener;
    }

    public void startCameraPreview(TXRecordCommon.TXUGCCustomConfig config, View preview) {
    }

    public void startRecord() {
        mListener.onRecordComplete(TXRecordCommon.refused());
    }

    public void stopRecord() {
    }

    public void stopCameraPreview() {
    }

    public void release() {
    }
}
