/*
 * Edit screen: inherits all picking and generating from TCVideoJoinChooseActivity unchanged.
 */
package com.tencent.liteav.demo.videoediter;

import com.tencent.liteav.demo.ugccommon.TCVideoJoinChooseActivity;

public class TCVideoEditChooseActivity extends TCVideoJoinChooseActivity {
}
