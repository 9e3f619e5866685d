package com.jylib.interceptor;

import com.jylib.HttpInfo;

/** Sees every failed request (no answer, or a non-2xx status), before the callback does. */
public interface ExceptionInterceptor {
    HttpInfo intercept(HttpInfo info) throws Exception;
}
