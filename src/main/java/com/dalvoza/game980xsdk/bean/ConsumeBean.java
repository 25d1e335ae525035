/*
 * Response bean for a list of order records. BaseBean's payload is a DataBean holding a count and
 * a list of ConsumeItemsBean rows. Each row is a flat record of one order's identifiers, amount,
 * payment type, integer status codes and integer times. The types only hold values: nothing here
 * checks that count matches the list size, and no field is validated.
 */
package com.dalvoza.game980xsdk.bean;

import java.util.List;

public class ConsumeBean extends BaseBean<ConsumeBean.DataBean> {

    /**
     * Payload of the response; it is static, so it can be created without a ConsumeBean instance.
     */
    public static class DataBean {

        /**
         * Count supplied with the response; it is stored separately from items and is never
         * derived from or checked against the list length.
         */
        private int count;
        /**
         * Stays null when the payload supplies no list, so callers must check it before iterating.
         */
        private List<ConsumeItemsBean> items;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<ConsumeItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ConsumeItemsBean> items) {
            this.items = items;
        }
    }
    /**
     * One order record. Field names keep their snake_case spelling, so a mapper that binds by
     * field name fills each one only from a key spelled exactly the same way; renaming a field
     * changes which key fills it.
     */
    public static class ConsumeItemsBean {

        private int id;
        private int member_id;
        private String plant_sn;
        private String attach;
        private String server_id;
        private int game_id;
        private String body;
        private String subject;
        private String out_trade_no;
        private String trade_no;
        /**
         * Held as a double, so decimal amounts may not be exact; keep that in mind when comparing
         * or summing them.
         */
        private double amount;
        private String pay_type;
        /**
         * Integer code whose meaning is not defined in this class; game_status below is the same
         * kind of value.
         */
        private int status;
        /**
         * pay_time, created_at and updated_at are plain ints, so a value outside the int range
         * cannot be held in them.
         */
        private int pay_time;
        private String role_id;
        private int created_at;
        private int updated_at;
        private int game_status;
        /**
         * Held as a string, separate from the int time fields, and never parsed here.
         */
        private String add_date;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMember_id() {
            return member_id;
        }

        public void setMember_id(int member_id) {
            this.member_id = member_id;
        }

        public String getPlant_sn() {
            return plant_sn;
        }

        public void setPlant_sn(String plant_sn) {
            this.plant_sn = plant_sn;
        }

        public String getAttach() {
            return attach;
        }

        public void setAttach(String attach) {
            this.attach = attach;
        }

        public String getServer_id() {
            return server_id;
        }

        public void setServer_id(String server_id) {
            this.server_id = server_id;
        }

        public int getGame_id() {
            return game_id;
        }

        public void setGame_id(int game_id) {
            this.game_id = game_id;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public String getTrade_no() {
            return trade_no;
        }

        public void setTrade_no(String trade_no) {
            this.trade_no = trade_no;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getPay_type() {
            return pay_type;
        }

        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getPay_time() {
            return pay_time;
        }

        public void setPay_time(int pay_time) {
            this.pay_time = pay_time;
        }

        public String getRole_id() {
            return role_id;
        }

        public void setRole_id(String role_id) {
            this.role_id = role_id;
        }

        public int getCreated_at() {
            return created_at;
        }

        public void setCreated_at(int created_at) {
            this.created_at = created_at;
        }

        public int getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(int updated_at) {
            this.updated_at = updated_at;
        }

        public int getGame_status() {
            return game_status;
        }

        public void setGame_status(int game_status) {
            this.game_status = game_status;
        }

        public String getAdd_date() {
            return add_date;
        }

        public void setAdd_date(String add_date) {
            this.add_date = add_date;
        }
    }
}
