package com.jylib.callback;

import com.jylib.HttpInfo;

import java.io.IOException;

/** Answer of an asynchronous request, called on the main thread. */
public interface Callback {
    void onSuccess(HttpInfo info) throws IOException, Exception;

    void onFailure(HttpInfo info) throws IOException;
}
