package com.jylib.interceptor;

import com.jylib.HttpInfo;

/** Sees every answer that arrived, before the callback does. */
public interface ResultInterceptor {
    HttpInfo intercept(HttpInfo info) throws Exception;
}
