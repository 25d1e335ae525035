/*
 * Response bean whose payload is a DataBean holding one pay_state string, set and read only
 * through its accessors.
 */
package com.dalvoza.game980xsdk.bean;

public class CheckPayResult extends BaseBean<CheckPayResult.DataBean> {

    public class DataBean {

        private String pay_state;

        public String getPay_state() {
            return pay_state;
        }

        public void setPay_state(String pay_state) {
            this.pay_state = pay_state;
        }
    }
}
