package com.sytanix.chongqing.event;

/** Posted by PxActivity: the training type and join status the class lists are to show. */
public class Pxevent {
    private int typeId;
    private String status;

    public Pxevent(int typeId, String status) {
        this.typeId = typeId;
        this.status = status;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getStatus() {
        return status;
    }
}
