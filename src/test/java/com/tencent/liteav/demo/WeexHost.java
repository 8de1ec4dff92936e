/*
 * Runs LiteavPlug as a Weex page would, from a script named by the calls property, one call per
 * line. A line starting with pick delivers a picker result to the current screen. Any other line
 * names a public LiteavPlug method taking (JSONObject, JSCallback), called by reflection with the
 * rest of the line parsed as JSON. After each line, settle() pumps the main looper until output
 * has been quiet for a second, printing callbacks and new toasts. It also builds each started
 * activity as the new current screen.
 */
package com.tencent.liteav.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

// The start, as the Weex host: mvn test -Dtest=WeexHost -Dcalls=FILE
@RunWith(RobolectricTestRunner.class)
public class WeexHost implements JSCallback {
    /**
     * The current screen; picks go here, and it is replaced whenever an activity with a component
     * is started.
     */
    private Activity mScreen = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Time of the last printed line, used by settle to detect one second of quiet.
     */
    private long mLastCallback;
    /**
     * Number of toasts already printed, so each toast is printed once.
     */
    private int mToasts;

    @Test
    public void run() throws Exception {
        LiteavPlug plug = new LiteavPlug();
        plug.mWXSDKInstance = new WXSDKInstance(mScreen);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // A limit of 2 keeps spaces inside the JSON argument. A non-pick line without text
            // after the name leaves call[1] missing and fails.
            String[] call = line.split(" ", 2);
            if (call[0].equals("pick")) {
                // Request code 1 matches the chooser's picker request. Every path becomes a
                // ClipData item, so even one pick takes the multi-item branch, as in "pick /a.mp4
                // /b.mp4".
                shadowOf(mScreen).callOnActivityResult(1, Activity.RESULT_OK, picked(call[1].split(" ")));
            } else {
                // Names that are not public methods with this signature throw
                // NoSuchMethodException.
                LiteavPlug.class.getMethod(call[0], JSONObject.class, JSCallback.class).invoke(plug, JSON.parseObject(call[1]), this);
            }
            // Loops because a new screen may start another in turn, as the recorder does when it
            // hands off to the edit chooser.
            for (Intent intent = settle(); intent != null; intent = settle()) {
                // setup runs the new screen's onCreate, which may itself start a picker or report
                // a result.
                mScreen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            }
        }
        plug.destroy();
    }

    /**
     * files must not be empty: the first URI creates the ClipData with an empty label and the rest
     * are added in order, so two files give two items.
     */
    static Intent picked(String... files) {
        Intent data = new Intent();
        data.setClipData(ClipData.newRawUri("", Uri.parse(files[0])));
        for (int i = 1; i < files.length; i++) {
            data.getClipData().addItem(new ClipData.Item(Uri.parse(files[i])));
        }
        return data;
    }

    @Override
    public void invoke(Object data) {
        print("invoke: " + data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        print("invokeAndKeepAlive: " + data);
    }

    private void print(String line) {
        // Every printed line restarts settle's one-second quiet window.
        mLastCallback = System.currentTimeMillis();
        System.out.println(line);
    }

    private Intent settle() throws InterruptedException {
        mLastCallback = System.currentTimeMillis();
        // At most 600 rounds of 50 ms, about 30 s, ending early after 1 s without output. Each
        // round runs posted main-thread work.
        for (int i = 0; i < 600 && System.currentTimeMillis() - mLastCallback < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() > mToasts) {
                mToasts = ShadowToast.shownToastCount();
                print("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(50);
        }
        Intent intent = shadowOf(mScreen).getNextStartedActivity();
        // An intent without a component, such as the chooser's content picker, is dropped by
        // settling again. Only null or a buildable activity intent is returned.
        return intent == null || intent.getComponent() != null ? intent : settle();
    }
}
