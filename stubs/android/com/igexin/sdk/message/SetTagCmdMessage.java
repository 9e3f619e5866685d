/* Stand-in for the Getui push SDK (com.igexin.sdk): the result (action 10009) of setting tags. */
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {
    private String sn;
    private String code;

    public SetTagCmdMessage(String sn, String code, String appid, String pkgName, String clientId) {
        super(10009, appid, pkgName, clientId);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
