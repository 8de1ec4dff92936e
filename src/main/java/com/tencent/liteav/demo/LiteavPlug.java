/*
 * Exposes short-video recording, editing, joining and uploading to Weex JavaScript as a module.
 * Init checks a licence URL plus a key and appid read from the app's manifest meta-data,
 * configures the SDK, registers a broadcast receiver and creates a main-thread Handler. The
 * record, edit, stitch and image methods only launch activities and remember the caller's callback
 * in _jsCallback, which VideoReceiver answers later when an activity broadcasts a finished video.
 * uploadVideo drives a TVCClient and reports through mHandler, so Init must run first;
 * cancleUpload stops the current client and destroy unregisters the receiver.
 */
package com.tencent.liteav.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.demo.ugccommon.TCVideoJoinChooseActivity;
import com.tencent.liteav.demo.videoediter.TCVideoEditChooseActivity;
import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;
import com.tencent.liteav.demo.videoupload.impl.TVCClient;
import com.tencent.liteav.demo.videoupload.impl.TVCUploadInfo;
import com.tencent.liteav.demo.videoupload.impl.TVCUploadListener;
import com.tencent.rtmp.TXLiveBase;

public class LiteavPlug extends WXSDKEngine.DestroyableModule {
    /**
     * Starts at -1 and is overwritten only for LOW, MEDIUM or HIGH, so an unrecognised quality
     * reuses the value from the previous recorderVideo call, or -1 on the first call.
     */
    private int mRecommendQuality = -1;

    private int mBiteRate        = 2400;
    private int mFps             = 20;
    private int mGop             = 3;
    private int mAspectRatio;


    private int mRecordResolution;

    private boolean      isreceiver = false;// 是否注册广播 可能会重复注册
    /**
     * Callback of the most recent record, edit, stitch, image or upload call; VideoReceiver
     * answers whichever one was stored last.
     */
    private JSCallback _jsCallback;
    /**
     * Created by Init on the main looper and null until then; while it is null the upload listener
     * drops every event.
     */
    private Handler mHandler;
    /**
     * Refers only to the upload started last; cancleUpload clears it.
     */
    private TVCClient mTVCClient = null;

    private int cbTouchFocus;
    private int cbEdit;

    private VideoReceiver receiver;


    @JSMethod(uiThread = true)
    public void Init(JSONObject options, JSCallback callback) {
        // Each failure answers with its own string code (1 missing URL, 2 missing key, 3 missing
        // appid) and returns before the SDK is touched; 0 means success.
        String _setLicenceURL = options.getString("setLicenceURL") ;
        JSONObject object = new JSONObject();

        if(TextUtils.isEmpty(_setLicenceURL)){
            object.put("code","1") ;
            object.put("msg"," setLicenceURL 参数必填") ;
            callback.invoke(object) ;
            return ;
        }

        // Index 0 holds the key and index 1 the appid; either is null when the manifest lacks it.
        String[] sett = getliteMeta() ;
        if(TextUtils.isEmpty(sett[0])){
            object.put("code","2") ;
            object.put("msg","腾讯短视频 Key 参数必填[插件配置文件]") ;
            callback.invoke(object) ;
            return ;
        }

        if(TextUtils.isEmpty(sett[1])){
            object.put("code","3") ;

            object.put("msg","腾讯短视频 Appid 参数必填[插件配置文件]") ;
            callback.invoke(object) ;
            return ;
        }

        String _setLicenceKEY = sett[0] ;
        Log.i("setAppID==",_setLicenceKEY + "====="+sett[1]) ;
        TXLiveBase.setAppID(sett[1]);

        TXLiveBase.getInstance().setLicence(mWXSDKInstance.getContext(), _setLicenceURL, _setLicenceKEY);

        // 广播
        if(!isreceiver){
            // Set before registering so repeated Init calls on this module add no second receiver;
            // destroy clears it again.
            isreceiver = true ;

            Log.i("MyReceiver","注册广播") ;
            // 创建广播对象
            receiver = new VideoReceiver() ;
            // 创建 Intent 筛选器实例
            IntentFilter filter = new IntentFilter();
            // 设置筛选动作
            filter.addAction("android.intent.action.Video_Record");
            // 将广播接收器实例和 Intent 筛选器注册到系统
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the receiver is registered as not exported, so only broadcasts sent
                // from inside this app are delivered to it.
                mWXSDKInstance.getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mWXSDKInstance.getContext().registerReceiver(receiver, filter);
            }
        }


        // Replaced on every Init; the upload listener posts through it so its JS callbacks run on
        // the main thread.
        mHandler =  new Handler(mWXSDKInstance.getContext().getMainLooper()) ;

        // 初始化信息
        object.put("code","0") ;
        object.put("msg","初始加载成功") ;
        callback.invoke(object) ;

    }

    @JSMethod(uiThread = true)
    public void recorderVideo(JSONObject options, JSCallback callback) {
       // Stored before the activity starts because the result arrives later through VideoReceiver,
       // not through this call.
       _jsCallback = callback ;

        String _ratio = options.getString("ratio") ; //比例
        String _quality   = options.getString("quality") ;                //质量
        Boolean _isedit       = options.getBoolean("isedit") ;//是否编辑
        Integer _min          = options.getInteger("min") ;   //最短视频
        Integer _max          = options.getInteger("max") ;              //最长视频
        JSONObject _customize = options.getJSONObject("customize") ;

        Log.i("recorderVideo","ratio="+_ratio+",,,_quality="+_quality+",,,_isedit="+_isedit+",,,_min="+_min+",,,_max="+_max) ;
        Log.i("recorderVideo","_customize11="+_customize) ;


        // Defaults: ratio 16/9, quality MEDIUM, minimum 5 s, maximum 20 s, editing off.
        if(TextUtils.isEmpty(_ratio)){
            _ratio = "16/9" ;
        }

        if(!TextUtils.isEmpty(_quality)){
            // Uppercasing makes the match case-insensitive, e.g. "high" becomes HIGH and maps to
            // 2.
            _quality = _quality.toUpperCase() ;
        }else {
            _quality = "MEDIUM" ;
        }
        boolean _touchFocus = false ;


        boolean _goEditer = false ;
        // Boolean.TRUE.equals treats a missing isedit (null) as false without unboxing it.
        if(Boolean.TRUE.equals(_isedit)){
            _goEditer = true ;
        }

        int _minDuration = 5;
        if(_min != null){
            _minDuration = _min ;
        }

        int _maxDuration = 20;
        if(_max != null){
            _maxDuration = _max ;
        }

        //比例
        if(_ratio.equals("1/1")){
            mAspectRatio = 2 ;
        }else if(_ratio.equals("4/3")){
            mAspectRatio = 1 ;
        }else {
            mAspectRatio = 0 ;
        }

        //质量
        if(_quality.equals("LOW")){
            mRecommendQuality = 0 ;
        }else if(_quality.equals("MEDIUM")){
            mRecommendQuality = 1 ;
        }else if(_quality.equals("HIGH")){
            mRecommendQuality = 2;
        }


        // The activity is started from the Weex context; its result comes back as a broadcast, not
        // as an activity result.
        Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoRecordActivity.class);
        // Seconds become milliseconds, e.g. the defaults 5 and 20 give 5000 and 20000.
        intent.putExtra("record_config_min_duration", _minDuration * 1000);
        intent.putExtra("record_config_max_duration", _maxDuration * 1000);
        intent.putExtra("record_config_aspect_ratio", mAspectRatio);
        intent.putExtra("record_config_recommend_quality", mRecommendQuality);


        Log.i("recorderVideo","_customize=00") ;

        // Resolution, bitrate, fps and gop extras are sent only when a customize object is given;
        // a missing numeric key is put as null.
        if(_customize != null){
            String _resolution  = _customize.getString("resolution") ;
            //分辨率
            if("360p".equals(_resolution)){
                mRecordResolution = 0 ;
            }else if("720p".equals(_resolution)){
                mRecordResolution = 2 ;
            }else {
                mRecordResolution = 1 ;
            }

            Integer _bite    = _customize.getInteger("bite") ;
            Integer _fps     = _customize.getInteger("fps") ;
            Integer _gop     = _customize.getInteger("gop") ;

            intent.putExtra("record_config_resolution", mRecordResolution);

            intent.putExtra("record_config_bite_rate",    _bite);
            intent.putExtra("record_config_fps",          _fps);
            intent.putExtra("record_config_gop",          _gop);
        }




        intent.putExtra("record_config_home_orientation", 1);
        // Touch focus is always off; no option sets it.
        intent.putExtra("record_config_touch_focus", _touchFocus);
        intent.putExtra("record_config_go_editer", _goEditer);
        mWXSDKInstance.getContext().startActivity(intent);
    }



    @JSMethod(uiThread = true)
    public void editVideo(JSONObject options, JSCallback callback) {
        // 这里的 options 和 callback 给用户传入的参数和回调
        // 用户任意处理
        _jsCallback = callback ;
        // As in the other launchers, options are ignored and the callback is answered later by
        // VideoReceiver.
        Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoEditChooseActivity.class);
        mWXSDKInstance.getContext().startActivity(intent);
    }


    @JSMethod(uiThread = true)
    public void stitchingVideo(JSONObject options, JSCallback callback) {
        // 这里的 options 和 callback 给用户传入的参数和回调
        // 用户任意处理
        _jsCallback = callback ;
        Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoJoinChooseActivity.class);
        // The same chooser activity serves stitchingVideo and imageVideo, told apart only by
        // CHOOSE_TYPE 1 here and 3 there.
        intent.putExtra("CHOOSE_TYPE", 1);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @JSMethod(uiThread = true)
    public void imageVideo(JSONObject options, JSCallback callback) {
        // 这里的 options 和 callback 给用户传入的参数和回调
        // 用户任意处理
        _jsCallback = callback ;
        Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoJoinChooseActivity.class);
        intent.putExtra("CHOOSE_TYPE", 3);
        mWXSDKInstance.getContext().startActivity(intent);
    }


    @JSMethod(uiThread = true)
    public void uploadVideo(JSONObject options, JSCallback callback) {
        // Storing the upload callback in _jsCallback also means a later broadcast from a recording
        // activity is sent to it.
        _jsCallback = callback ;

        // Required fields are checked in order, and the first missing one answers with code 1 to 4
        // before any client is created; the video and cover file types are then taken from their
        // path extensions.
        String _videoPathStr  = options.getString("videoPath") ;
        String _imagePathStr  = options.getString("coverPath") ;
        String _fileName  = options.getString("fileName") ;
        String _signature = options.getString("signature") ;
        JSONObject object = new JSONObject();

        if(TextUtils.isEmpty(_videoPathStr)){
            object.put("code","1") ;
            object.put("msg","视频地址 videoPath 不能为空") ;
            callback.invoke(object) ;
            return ;
        }

        if(TextUtils.isEmpty(_imagePathStr)){
            object.put("code","2") ;
            object.put("msg","视频封面图 imagePath 不能为空") ;
            callback.invoke(object) ;
            return ;
        }

        if(TextUtils.isEmpty(_fileName)){
            object.put("code","3") ;
            object.put("msg","视频名称 fileName 不能为空") ;
            callback.invoke(object) ;
            return ;
        }

        if(TextUtils.isEmpty(_signature)){
            object.put("code","4") ;
            object.put("msg","视频签名 signature 不能为空") ;
            callback.invoke(object) ;
            return ;
        }

        // 构造上传信息类：TVCUploadInfo，TVCUploadInfo 用来携带上传所需的各项信息。

        TVCUploadInfo info = new TVCUploadInfo(getFileType(_videoPathStr), _videoPathStr,
                 getFileType(_imagePathStr), _imagePathStr, _fileName);

        // 构造上传实例：TVCClient
        mTVCClient = new TVCClient(mWXSDKInstance.getContext(), "user-vide-file", _signature, true, true, 10);
        // 上传文件到视频云平台
        mTVCClient.uploadVideo(info, new TVCUploadListener() {


            // Each event is wrapped in a Runnable posted to mHandler, and is dropped if Init never
            // ran. invokeAndKeepAlive lets the same callback receive progress (code 5) many times,
            // then success (7) or failure (6, or 0 on cancel).
            @Override
            public void onSucess(final String fileId, final String playUrl, final String coverUrl) {
                if(mHandler != null){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("signature",fileId + "=/=/==" + playUrl + "==" + coverUrl) ;
                            JSONObject _onSucess = new JSONObject() ;
                            _onSucess.put("code","7") ;
                            _onSucess.put("msg","视频上传成功") ;
                            _onSucess.put("fileId"  ,fileId) ;
                            _onSucess.put("playUrl" ,playUrl) ;
                            _onSucess.put("coverUrl",coverUrl) ;
                            callback.invokeAndKeepAlive(_onSucess) ;
                        }
                    }) ;
                }
            }



            @Override
            public void onProgress(final long currentSize, final long totalSize) {
                if(mHandler != null){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("signature",currentSize + "=//=" + totalSize) ;

                            JSONObject _onProgress = new JSONObject() ;
                            _onProgress.put("code","5") ;
                            _onProgress.put("msg","视频上传中") ;
                            _onProgress.put("currentSize",currentSize) ;
                            _onProgress.put("totalSize",totalSize) ;
                            callback.invokeAndKeepAlive(_onProgress) ;

                        }
                    }) ;
                }
            }

            @Override
            public void onFailed(final int errCode, final String errMsg) {
                if(mHandler != null){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("signature",errCode + "=/==/=" + errMsg) ;

                            JSONObject _onFailed = new JSONObject() ;
                            // 1017 表示上传已被取消
                            if(errCode == 1017){
                                _onFailed.put("code","0") ;
                                _onFailed.put("msg","已取消上传") ;
                            }else {
                                _onFailed.put("code","6") ;
                                _onFailed.put("msg","视频上传出错") ;
                                _onFailed.put("errCode",errCode) ;
                                _onFailed.put("errMsg",errMsg) ;
                            }

                            callback.invokeAndKeepAlive(_onFailed) ;
                        }
                    }) ;
                }
            }
        });


    }



    @JSMethod(uiThread = true)
    public void cancleUpload(JSONObject options, JSCallback callback){

        JSONObject object = new JSONObject() ;
        // Cancels only the client from the last uploadVideo and clears it, so a second call
        // answers code 1.
        if(mTVCClient != null){
            mTVCClient.cancleUpload();
            mTVCClient = null;
            object.put("code","0") ;
            object.put("msg","已取消上传") ;
            callback.invokeAndKeepAlive(object) ;
        }else {
            object.put("code","1") ;
            object.put("msg","没有上传的数据") ;
            callback.invokeAndKeepAlive(object) ;
        }
    }


    private String getFileType(String path) {
        // Returns the text after the last dot, e.g. clip.mp4 gives mp4; a null, empty or dot-less
        // path gives an empty string.
        if (path == null || path.length() == 0) {
            return "";
        }
        int dot = path.lastIndexOf(".");
        if (dot != -1) {
            return path.substring(dot + 1);
        }
        return "";
    }


    private  String[] getliteMeta(){
        String[] meta = new String[2] ;
        try {
                // GET_META_DATA is needed for metaData to be filled in.
                ApplicationInfo appInfo = mWXSDKInstance.getContext().getPackageManager().getApplicationInfo(mWXSDKInstance.getContext().getPackageName(), PackageManager.GET_META_DATA);
                if(appInfo != null && appInfo.metaData != null){
                    meta[0] = appInfo.metaData.getString("liteAV:key") ;
                    // The appid is read as Object and converted with toString because a numeric
                    // manifest meta-data value is stored as an Integer, which getString would not
                    // return.
                    Object appid = appInfo.metaData.get("liteAV:appid") ;
                    meta[1] = appid != null ? appid.toString() : null ;
                    return  meta ;
                }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return meta ;
        }
        return meta ;
    }




    @Override
    public void destroy(){
        // Clearing the flag lets a later Init register a new receiver; the null check and reset
        // keep a second destroy from unregistering again.
        isreceiver = false ;
        if(receiver != null){
            mWXSDKInstance.getContext().unregisterReceiver(receiver);
            receiver = null ;
        }
    }


    // 接收广播
    public  class  VideoReceiver extends BroadcastReceiver{

        /**
         * Only a broadcast whose code extra is "0" answers the stored callback, with numeric code
         * 0 and the video and image paths; other codes are only logged. invoke, unlike
         * invokeAndKeepAlive, treats this answer as the callback's last.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String _videoPath = intent.getStringExtra("videoPath");
            String _imagePath = intent.getStringExtra("imagePath");
            // The duration is only logged and is not passed to JavaScript.
            Long _duration = intent.getLongExtra("duration",0L);
            String _code = intent.getStringExtra("code") ;
            JSONObject object = new JSONObject() ;

            if(_code.equals("0")){
                object.put("code",0) ;
                object.put("videoPath",_videoPath) ;
                object.put("imagePath",_imagePath) ;
                _jsCallback.invoke(object) ;
            }

            Log.i("MyReceiver", "接受到了"+_duration) ;

        }
    }

}
