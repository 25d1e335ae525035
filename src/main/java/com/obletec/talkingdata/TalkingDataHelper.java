/*
 * Forwards game events to the TalkingData App CPA SDK. Each static method parses a JSON string,
 * reads fixed keys and calls the matching TalkingDataAppCpa method. A missing key or a value that
 * is not numeric where getInt expects a number raises JSONException, which is printed, and that
 * event is not reported. Only init uses sActivity.
 */
package com.obletec.talkingdata;

import com.obletec.XyGame.twgp.XyGame;
import com.tendcloud.appcpa.Order;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.json.JSONException;
import org.json.JSONObject;

public final class TalkingDataHelper {
	/**
	 * Must be set before init, which needs its application context. If it is null, init throws
	 * NullPointerException, which the JSONException catch does not handle.
	 */
	public static XyGame sActivity = null;

	/**
	 * Expects the keys appId and channelId, and both must be present.
	 */
	public static void init(String msg){
		String app_id = null;
    	String channel_id = null;
		try {
			JSONObject obj = new JSONObject(msg);
			app_id = obj.getString("appId");
			channel_id = obj.getString("channelId");
			
			TalkingDataAppCpa.init(sActivity.getApplicationContext(), app_id, channel_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void onRegister(String msg){
		String account = null;
		try {
			JSONObject obj = new JSONObject(msg);
			account = obj.getString("account");			
			TalkingDataAppCpa.onRegister(account);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public static void onLogin(String msg){
		String account = null;
		try {
			JSONObject obj = new JSONObject(msg);
			account = obj.getString("account");			
			TalkingDataAppCpa.onLogin(account);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void onCreateRole(String msg){
		String role = null;
		try {
			JSONObject obj = new JSONObject(msg);
			role = obj.getString("role");		
			TalkingDataAppCpa.onCreateRole(role);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Expects the keys account, orderId, currencyType, total, category, name, unitPrice and
	 * amount, and builds an order with one line item.
	 */
	public static void onPlaceOrder(String msg){
		String account = null;
		String order_id = null;
		String currency_type = null;
		int total = 0;
		String order_category = null;
		String order_name = null;
		int amount = 0;
		int unit_price = 0;
				
		try {
			JSONObject obj = new JSONObject(msg);
			account = obj.getString("account");
			order_id = obj.getString("orderId");
			currency_type = obj.getString("currencyType");
			// getInt truncates fractional numbers and parses numeric strings, e.g. "total": 9.99
			// gives 9 and "total": "12" gives 12.
			total = obj.getInt("total");	
			order_category = obj.getString("category");
			order_name = obj.getString("name");
			unit_price = obj.getInt("unitPrice");
			amount = obj.getInt("amount");
			
			Order order = Order.createOrder(order_id, total, currency_type);
			order.addItem(order_category, order_name, unit_price, amount);
			TalkingDataAppCpa.onPlaceOrder(account, order);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Needs the same keys as onPlaceOrder plus payType. It passes orderId, total, currency and
	 * payType to onPay both directly and inside the Order.
	 */
	public static void onPay(String msg){
		String account = null;
		String order_id = null;
		String currency_type = null;
		int total = 0;
		String order_category = null;
		String order_name = null;
		int amount = 0;
		int unit_price = 0;
		String pay_type = null;
				
		try {
			JSONObject obj = new JSONObject(msg);
			account = obj.getString("account");	
			order_id = obj.getString("orderId");
			currency_type = obj.getString("currencyType");
			total = obj.getInt("total");	
			order_category = obj.getString("category");
			order_name = obj.getString("name");
			unit_price = obj.getInt("unitPrice");
			amount = obj.getInt("amount");
			pay_type = obj.getString("payType");
			
			Order order = Order.createOrder(order_id, total, currency_type);
			order.addItem(order_category, order_name, unit_price, amount);
			TalkingDataAppCpa.onPay(account, order_id, total, currency_type, pay_type, order);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
