/*
 * Binds data to DataBean; pay_url keeps the reply's snake_case key and is read through getPayUrl.
 */
package com.dalvoza.game980xsdk.bean;

/**
 * 统一下单的返回，data 中是支付页面的地址
 */
public class WapPayBean extends BaseBean<WapPayBean.DataBean> {

    public static class DataBean {

        private String pay_url;

        public String getPayUrl() {
            return pay_url;
        }
    }
}
