/*
 * A single shared wrapper over the default EventBus. post wraps sign, action and value in an
 * EventBean, and receivers use isEvent to pick out the sign and action they answer.
 */
package com.zenbefen.android.factory.util.event;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts EventBeans to the subscribers registered on the app's EventBus.
 */
public class EventUtil {

    private static final EventUtil instance = new EventUtil();

    public static EventUtil getInstance() {
        return instance;
    }

    public void register(Object subscriber) {
        // Checked first because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(String sign, String action, Object object) {
        EventBus.getDefault().post(new EventBean(sign, action, object));
    }

    public static boolean isEvent(EventBean bean, String sign, String action) {
        // TextUtils.equals treats two nulls as equal, so a null sign matches an event whose sign
        // is also null.
        return bean != null && TextUtils.equals(bean.sign, sign) && TextUtils.equals(bean.action, action);
    }
}
