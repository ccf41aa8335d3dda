/*
 * Message passed through EventBus; both fields are public, so receivers can read or change them
 * directly.
 */
package com.belnetia.dseelabsuperapp.model.event;

/**
 * EventBus 消息：code 见 EventCode，data 为随消息携带的数据（可为 null）
 */
public class Event {
    public int code;
    public Object data;

    public Event(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
