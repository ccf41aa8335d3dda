/*
 * Thin wrappers over the default EventBus; sendEvent delivers to every subscriber registered on
 * EventBus.getDefault() for the event's type.
 */
package com.belnetia.dseelabsuperapp.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 消息发送
 */
public class EventBusUtils {

    public static void sendEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * 注销以 tag 登记的订阅。应用里的订阅者都直接向 EventBus.getDefault() 注册并在销毁时自行注销，
     * 没有以 tag 登记的订阅者，所以这里没有要注销的对象。
     */
    public static void unregister(String tag) {
    }
}
