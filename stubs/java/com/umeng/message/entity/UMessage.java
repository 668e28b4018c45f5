// Stand-in for UMeng push's message: its custom payload.
package com.umeng.message.entity;

public class UMessage {
    public String custom;

    public UMessage() {
    }

    public UMessage(String custom) {
        this.custom = custom;
    }
}
