// Stand-in for Tencent's LiteAV joiner: the licence server refuses, so joining ends on -5.
package com.tencent.ugc;

import android.util.Log;

import java.util.List;

public class TXVideoJoiner {
    private TXVideoEditer.TXVideoGenerateListener mListener;

    public void setVideoPathList(List<String> videoPaths) {
        Log.i("TXVideoJoiner", videoPaths.toString());
    }

    public void setVideoJoinerListener(TXVideoEditer.TXVideoGenerateListener listener) {
        mListener = listener;
    }

    public void joinVideo(String outputPath) {
        mListener.onGenerateComplete(TXRecordCommon.refused());
    }
}
