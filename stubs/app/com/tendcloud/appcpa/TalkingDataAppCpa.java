/*
 * Stand-in for the TalkingData App CPA analytics service, which can't be reached here. Each event is
 * recorded with its values and printed.
 */
package com.tendcloud.appcpa;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataAppCpa {

    /** The events sent so far, each as "name: values". */
    public static final List<String> events = new ArrayList<String>();

    private static void record(String event) {
        events.add(event);
        System.out.println("TalkingData " + event);
    }

    public static void init(Context context, String appId, String channelId) {
        record("init: " + appId + ", " + channelId);
    }

    public static void onRegister(String account) {
        record("register: " + account);
    }

    public static void onLogin(String account) {
        record("login: " + account);
    }

    public static void onCreateRole(String role) {
        record("createRole: " + role);
    }

    public static void onPlaceOrder(String account, Order order) {
        record("placeOrder: " + account + ", " + order);
    }

    public static void onPay(String account, String orderId, int total, String currency, String payType, Order order) {
        record("pay: " + account + ", " + orderId + ", " + total + ", " + currency + ", " + payType + ", " + order);
    }
}
