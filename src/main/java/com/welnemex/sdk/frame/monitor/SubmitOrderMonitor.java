package com.welnemex.sdk.frame.monitor;

import com.welnemex.sdk.core.data.info.IabOrderInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each order that the SDK server accepted to the observers registered for it.
 */
public class SubmitOrderMonitor {
    private static final List<Observer> observers = new CopyOnWriteArrayList<>();

    public static void register(Observer observer) {
        observers.add(observer);
    }

    public static void forEach(IabOrderInfo iabOrderInfo) {
        for (Observer observer : observers) {
            observer.onOrderSubmitted(iabOrderInfo);
        }
    }

    public interface Observer {
        void onOrderSubmitted(IabOrderInfo iabOrderInfo);
    }
}
