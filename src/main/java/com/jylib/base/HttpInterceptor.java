/*
 * Holds the pass-through answer interceptor and an exception interceptor that replaces retDetail
 * with a message picked by status.
 */
package com.jylib.base;

import com.jylib.HttpInfo;
import com.jylib.interceptor.ExceptionInterceptor;
import com.jylib.interceptor.ResultInterceptor;

/** The interceptors the application installs: answers pass as they are, failures get a readable text. */
public class HttpInterceptor {

    public static ResultInterceptor ResultInterceptor = new ResultInterceptor() {
        @Override
        public HttpInfo intercept(HttpInfo info) {
            return info;
        }
    };

    public static ExceptionInterceptor ExceptionInterceptor = new ExceptionInterceptor() {
        @Override
        public HttpInfo intercept(HttpInfo info) {
            // -1 means no answer came. Example: 503 gives the server text with (503), and 404
            // gives the request-failed text with (404).
            int code = info.getRetCode();
            if (code == -1) {
                info.setRetDetail("网络连接失败，请检查网络");
            } else if (code >= 500) {
                info.setRetDetail("服务器异常(" + code + ")");
            } else {
                info.setRetDetail("请求失败(" + code + ")");
            }
            return info;
        }
    };
}
