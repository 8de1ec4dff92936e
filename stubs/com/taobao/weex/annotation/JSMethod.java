// Stand-in for Weex's mark of a method that the page calls.
package com.taobao.weex.annotation;

public @interface JSMethod {
    boolean uiThread() default true;
}
