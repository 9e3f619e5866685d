package com.jylib;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request and, once it has run, its answer. Build it with {@link #Builder()}.
 */
public class HttpInfo {
    public static final int GET = 0;
    public static final int POST = 1;

    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> heads = new LinkedHashMap<>();
    private String paramJson;
    private int requestType = POST;

    private int retCode;
    private String retDetail;
    private final Map<String, String> responseHeads = new HashMap<>();

    public static Builder Builder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** The request heads, and, once the answer has come, the answer's heads too (ASPXAUTH, ...); names ignore case. */
    public Map<String, String> getHeads() {
        Map<String, String> all = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        all.putAll(heads);
        all.putAll(responseHeads);
        return all;
    }

    Map<String, String> getRequestHeads() {
        return heads;
    }

    String getParamJson() {
        return paramJson;
    }

    public int getRequestType() {
        return requestType;
    }

    /** The HTTP status of the answer, or -1 when no answer came. */
    public int getRetCode() {
        return retCode;
    }

    /** The body on success; a readable error text on failure. */
    public String getRetDetail() {
        return retDetail;
    }

    void setResult(int code, String detail, Map<String, String> headers) {
        retCode = code;
        retDetail = detail;
        if (headers != null) {
            responseHeads.putAll(headers);
        }
    }

    public void setRetDetail(String retDetail) {
        this.retDetail = retDetail;
    }

    void setRequestTypeInternal(int type) {
        requestType = type;
    }

    public static class Builder {
        private final HttpInfo info = new HttpInfo();

        public Builder setUrl(String url) {
            info.url = url;
            return this;
        }

        public Builder addParams(Map<String, String> params) {
            if (params != null) {
                info.params.putAll(params);
            }
            return this;
        }

        public Builder addHeads(Map<String, String> heads) {
            if (heads != null) {
                info.heads.putAll(heads);
            }
            return this;
        }

        /** A JSON text sent as the whole body. */
        public Builder addParamJson(String json) {
            info.paramJson = json;
            return this;
        }

        public Builder setRequestType(int requestType) {
            info.requestType = requestType;
            return this;
        }

        public HttpInfo build() {
            return info;
        }
    }
}
