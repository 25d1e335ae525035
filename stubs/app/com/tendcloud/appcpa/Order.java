/*
 * Stand-in for TalkingData's Order: an order id, total and currency with its items.
 */
package com.tendcloud.appcpa;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps id, total, currency and each added item as text, returned by toString; addItem returns
 * this for chaining.
 */
public class Order {

    private final String orderId;
    private final int total;
    private final String currency;
    private final List<String> items = new ArrayList<String>();

    private Order(String orderId, int total, String currency) {
        this.orderId = orderId;
        this.total = total;
        this.currency = currency;
    }

    public static Order createOrder(String orderId, int total, String currency) {
        return new Order(orderId, total, currency);
    }

    public Order addItem(String category, String name, int unitPrice, int amount) {
        items.add(category + "/" + name + " " + unitPrice + "x" + amount);
        return this;
    }

    @Override
    public String toString() {
        return "Order{" + orderId + ", " + total + " " + currency + ", " + items + "}";
    }
}
