/*
 * Robolectric tests that drive LiteavPlug through its page-facing methods, with the test acting as
 * the JSCallback that records every answer. setUp gives a plain activity as the Weex context and
 * installs mMeta as the app's meta-data, so tests can add liteAV:key and liteAV:appid before init.
 * The LiteAV classes under stubs refuse every licence, so each recorder or chooser screen first
 * ends with the -5 toast. The test then calls the completion by hand with a success result to
 * check that the broadcast reaches the plug. last() idles the main looper first so that broadcasts
 * and posted callbacks have run.
 */
package com.tencent.liteav.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.demo.ugccommon.TCVideoJoinChooseActivity;
import com.tencent.liteav.demo.videoediter.TCVideoEditChooseActivity;
import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.vod.VodServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiteavPlugTest implements JSCallback {
    /**
     * Every callback, one-shot or kept alive, is appended in arrival order.
     */
    private final List<JSONObject> mAnswers = new ArrayList<>();
    private final LiteavPlug mPlug = new LiteavPlug();
    private final Bundle mMeta = new Bundle();
    /**
     * retCode stays 0, meaning success; setUp gives it videoPath /v.mp4 so hand-fed completions
     * can be recognised in the plug's answer.
     */
    private final TXRecordCommon.TXRecordResult mFinished = new TXRecordCommon.TXRecordResult();
    private Activity mPage;

    @Override
    public void invoke(Object data) {
        mAnswers.add((JSONObject) data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        invoke(data);
    }

    @Before
    public void setUp() {
        mPage = Robolectric.buildActivity(Activity.class).setup().get();
        mPlug.mWXSDKInstance = new WXSDKInstance(mPage);
        // Tests add keys to mMeta after this line and expect the plug to see them at its next
        // init.
        shadowOf(mPage.getPackageManager()).getInternalMutablePackageInfo(mPage.getPackageName()).applicationInfo.metaData = mMeta;
        mFinished.videoPath = "/v.mp4";
    }

    private JSONObject last() {
        // Runs pending main-thread work, such as broadcast receivers, first. With no answer yet,
        // get(-1) throws.
        shadowOf(Looper.getMainLooper()).idle();
        return mAnswers.get(mAnswers.size() - 1);
    }

    private String code() {
        return last().getString("code");
    }

    private String init() {
        mPlug.Init(JSON.parseObject("{setLicenceURL:'http://licence.example/x'}"), this);
        return code();
    }

    /**
     * Adds both keys, then inits and ignores the returned code.
     */
    private void configure() {
        mMeta.putString("liteAV:key", "key");
        mMeta.putInt("liteAV:appid", 1400);
        init();
    }

    // 许可被拒时不广播，完成时页面收到视频
    private void assertRefusedThenFinished(Activity screen, int answers, Runnable finish) {
        // Matches the sendResult toast built from the stub's -5 refusal.
        assertTrue(ShadowToast.showedToast("失败 -5 licence 校验失败"));
        assertTrue(screen.isFinishing());
        // Called only to idle the looper before the answer count is compared.
        code();
        // answers is the count taken before the screen acted; an unchanged count shows that the
        // refusal produced no answer.
        assertEquals(answers, mAnswers.size());
        finish.run();
        // The hand-fed success must arrive as the plug's last answer, carrying /v.mp4 and code 0.
        assertEquals("/v.mp4", last().getString("videoPath"));
        assertEquals("0", code());
    }

    @Test
    public void initNeedsLicenceUrlKeyAndAppidThenListensUntilDestroy() {
        // Expected codes: no licence URL gives 1, a URL without a key gives 2, a key without an
        // appid gives 3, and everything present gives 0.
        mPlug.Init(new JSONObject(), this);
        assertEquals("1", code());
        assertEquals("2", init());
        mMeta.putString("liteAV:key", "key");
        assertEquals("3", init());
        configure();
        assertEquals("0", init());
        mPlug.destroy();
        mPage.sendBroadcast(new Intent("android.intent.action.Video_Record").putExtra("code", "0"));
        code();
        // Answers are 1, 2, 3, configure's init and the final init, which makes five. After
        // destroy, the broadcast added none.
        assertEquals(5, mAnswers.size());
    }

    @Test
    public void uploadVideoSendsVideoAndCoverToTheVodServerAndCanBeCancelled() throws Exception {
        // Port 0 lets the server pick a free port. The property is JVM-wide and is read when a
        // TVCClient is constructed.
        System.setProperty("tvc.server", "http://localhost:" + VodServer.start(0, new File(mPage.getCacheDir(), "vod")));
        configure();
        File video = new File(mPage.getCacheDir(), "v.mp4");
        // Writes 300000 bytes. The same file is also the cover, so the upload totals 600000.
        Files.write(video.toPath(), "video".repeat(60000).getBytes());
        JSONObject options = JSON.parseObject("{fileName:'视频',signature:'sig'}");
        options.put("coverPath", video.getPath());
        mPlug.uploadVideo(options, this);
        // With no videoPath the plug answers 1, and so does a cancel with nothing uploading.
        assertEquals("1", code());
        mPlug.cancleUpload(null, this);
        assertEquals("1", code());

        options.put("videoPath", video.getPath());
        mPlug.uploadVideo(options, this);
        // 上传中另开编辑
        mPlug.editVideo(null, null);
        // Polls for up to 10 s (200 × 50 ms) until the last answer's code is 7. That answer's
        // playUrl is checked below.
        for (int i = 0; i < 200 && !code().equals("7"); i++) {
            Thread.sleep(50);
        }
        // The answer just before the final one must be the last progress report, with every byte
        // sent.
        JSONObject progress = mAnswers.get(mAnswers.size() - 2);
        assertEquals("600000/600000", progress.get("currentSize") + "/" + progress.get("totalSize"));
        // Downloads playUrl from VodServer. Matching bytes show that the server split the body at
        // the videoSize header.
        assertArrayEquals(Files.readAllBytes(video.toPath()), new URL(last().getString("playUrl")).openStream().readAllBytes());

        // 50,000,000 zero bytes keep the transfer running when the cancel arrives.
        Files.write(video.toPath(), new byte[50000000]);
        mPlug.uploadVideo(options, this);
        mPlug.cancleUpload(null, this);
        int answers = mAnswers.size();
        // Waits up to 10 s for a new answer whose code is not 5, skipping progress reports, and
        // then expects the cancel message.
        for (int i = 0; i < 200 && (mAnswers.size() == answers || code().equals("5")); i++) {
            Thread.sleep(50);
        }
        assertEquals("已取消上传", last().getString("msg"));
    }

    @Test
    public void recorderVideoHandsOnOptionsAndEndsOnTheLicenceRefusal() {
        configure();
        // The asserted extras show the mapping: ratio 1/1 gives 2, high gives 2, min and max in
        // seconds become 3000 and 30000 ms, 720p gives 2, bite passes through as 1800, and isedit
        // false clears go_editer.
        mPlug.recorderVideo(JSON.parseObject("{ratio:'1/1',quality:'high',isedit:false,min:3,max:30,customize:{resolution:'720p',bite:1800}}"), this);
        Intent intent = shadowOf(mPage).getNextStartedActivity();
        String extras = "";
        for (String name : "aspect_ratio recommend_quality min_duration max_duration resolution bite_rate".split(" ")) {
            extras += intent.getIntExtra("record_config_" + name, -1) + " ";
        }
        assertEquals("2 2 3000 30000 2 1800 ", extras);
        assertFalse(intent.getBooleanExtra("record_config_go_editer", true));
        // setup runs onCreate, where the stub's startRecord reports -5 at once. The expected count
        // of 1 is configure's init answer alone.
        TCVideoRecordActivity recorder = Robolectric.buildActivity(TCVideoRecordActivity.class, intent).setup().get();
        assertRefusedThenFinished(recorder, 1, () -> recorder.onRecordComplete(mFinished));

        // onRecordComplete reads go_editer each time, so flipping it on the live intent sends the
        // success to the edit chooser instead of a broadcast.
        recorder.getIntent().putExtra("record_config_go_editer", true);
        recorder.onRecordComplete(mFinished);
        Intent editor = shadowOf(recorder).getNextStartedActivity();
        assertEquals(TCVideoEditChooseActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/v.mp4", editor.getStringExtra("videoPath"));
    }

    @Test
    public void chooseScreensPickAndEndOnTheLicenceRefusal() throws Exception {
        configure();
        Uri video = Uri.parse("content://media/video/1");
        // Gives the content URI readable bytes, so the chooser copies "video" into a cache file
        // whose logged path is read back.
        shadowOf(mPage.getContentResolver()).registerInputStream(video, new ByteArrayInputStream("video".getBytes()));
        mPlug.editVideo(null, this);
        // A single setData pick with no ClipData, so multiple selection must not be allowed.
        assertEquals("video", Files.readString(new File(choose(TCVideoEditChooseActivity.class, "video/*", new Intent().setData(video))).toPath()));
        mPlug.stitchingVideo(null, this);
        // Two scheme-less URIs in ClipData are used as paths directly, and the stub joiner logs
        // them as a list.
        assertEquals("[/a.mp4, /b.mp4]", choose(TCVideoJoinChooseActivity.class, "video/*", WeexHost.picked("/a.mp4", "/b.mp4")));
        mPlug.imageVideo(null, this);
        assertEquals("[/a.jpg, /b.jpg]", choose(TCVideoJoinChooseActivity.class, "image/*", WeexHost.picked("/a.jpg", "/b.jpg")));
    }

    private String choose(Class<? extends TCVideoJoinChooseActivity> screen, String type, Intent picked) {
        Intent intent = shadowOf(mPage).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        TCVideoJoinChooseActivity chooser = Robolectric.buildActivity(screen, intent).setup().get();
        Intent picker = shadowOf(chooser).getNextStartedActivity();
        assertEquals(type, picker.getType());
        // The chooser must allow multiple selection exactly when the test's pick carries ClipData.
        assertEquals(picked.getClipData() != null, picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        int answers = mAnswers.size();
        // Delivering the result runs onActivityResult and then generate, which the stub refuses
        // during the call.
        shadowOf(chooser).receiveResult(picker, Activity.RESULT_OK, picked);
        // The most recent log line is the stub editor's or joiner's log of the received path or
        // paths.
        String paths = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).msg;
        assertRefusedThenFinished(chooser, answers, () -> chooser.onGenerateComplete(mFinished));
        return paths;
    }
}
