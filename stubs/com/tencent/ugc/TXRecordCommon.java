// Stand-in for LiteAV's recorder config, result (also the editor's) and listener.
package com.tencent.ugc;

public class TXRecordCommon {
    public static class TXUGCCustomConfig {
        public int videoQuality, videoResolution, videoBitrate, videoFps, videoGop;
        public int minDuration, maxDuration, aspectRatio, homeOrientation;
        public boolean touchFocus;
    }

    public static class TXRecordResult {
        public int retCode;
        public String descMsg, videoPath, coverPath;
        public long duration;
    }

    public interface ITXVideoRecordListener {
        void onRecordComplete(TXRecordResult result);
    }

    static TXRecordResult refused() {
        TXRecordResult result = new TXRecordResult();
        result.retCode = -5;
        result.descMsg = "licence 校验失败";
        return result;
    }
}
