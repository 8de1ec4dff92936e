package com.tencent.liteav.demo.videoediter;

import com.tencent.liteav.demo.ugccommon.TCVideoJoinChooseActivity;

// 编辑一个视频：有 videoPath 时编辑它，否则先选一个视频
public class TCVideoEditChooseActivity extends TCVideoJoinChooseActivity {
}
