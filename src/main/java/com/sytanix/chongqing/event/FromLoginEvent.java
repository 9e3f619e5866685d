/*
 * Carries two values from the login flow to whoever receives it: a type string and whether the
 * home fragment should be shown, both set by the constructor and changeable through setters.
 */
package com.sytanix.chongqing.event;

public class FromLoginEvent {
    private String type;
    private boolean showHomeFragment;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isShowHomeFragment () {
        return showHomeFragment;
    }

    public void setShowHomeFragment ( boolean showHomeFragment ) {
        this.showHomeFragment = showHomeFragment;
    }

    public FromLoginEvent(String type,boolean showHomeFragment){
        this.type=type;
        this.showHomeFragment = showHomeFragment;
    }
}
