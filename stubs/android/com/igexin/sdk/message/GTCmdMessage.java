/* Stand-in for the Getui push SDK (com.igexin.sdk): the receipt of a command, told apart by its action code. */
package com.igexin.sdk.message;

public class GTCmdMessage extends GTPushMessage {
    private int action;

    public GTCmdMessage(int action, String appid, String pkgName, String clientId) {
        super(appid, null, null, pkgName, clientId);
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
