// Stand-in for Weex, the host program that loads this module.
package com.taobao.weex;

public class WXSDKEngine {
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
