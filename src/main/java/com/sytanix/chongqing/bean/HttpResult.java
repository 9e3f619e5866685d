package com.sytanix.chongqing.bean;

/** The envelope of every answer: Type 1 success, 0 refused (Message says why), 401 session expired. */
public class HttpResult {
    private int Type;
    private String Message;

    public int getType() {
        return Type;
    }

    public String getMessage() {
        return Message;
    }

    @Override
    public String toString() {
        return "HttpResult{Type=" + Type + ", Message='" + Message + "'}";
    }
}
