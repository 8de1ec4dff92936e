// Stand-in for Tencent's LiteAV joiner: the licence server refuses, so joining ends on -5.
package com.tencent.ugc;

import android.util.Log;

import java.util.List;

public class TXVideoJoiner extends TXVideoEditer {
    public void setVideoPathList(List<String> videoPaths) {
        Log.i("TXVideoJoiner", videoPaths.toString());
    }

    public void joinVideo(String outputPath) {
        generateVideo(outputPath);
    }
}
