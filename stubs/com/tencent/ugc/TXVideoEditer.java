// Stand-in for Tencent's LiteAV editor: the licence server refuses, so generating ends on -5.
package com.tencent.ugc;

import android.util.Log;

import java.util.List;

public class TXVideoEditer {
    private TXVideoGenerateListener mListener;

    public interface TXVideoGenerateListener {
        void onGenerateComplete(TXRecordCommon.TXRecordResult result);
    }

    public void setVideoPath(String videoPath) {
        Log.i("TXVideoEditer", videoPath);
    }

    public void setPictureList(List<String> picturePaths) {
        Log.i("TXVideoEditer", picturePaths.toString());
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        mListener = listener;
    }

    /**
     * Writes no file at outputPath, unlike the real editor.
     */
    public void generateVideo(String outputPath) {
        mListener.onGenerateComplete(TXRecordCommon.refused());
    }
}
