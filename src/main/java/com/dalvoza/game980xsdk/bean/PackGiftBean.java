/*
 * Response bean for a gift list. The payload DataBean carries a count and a list of ItemsBean
 * entries. Each entry holds a title, a value, an icon, a description, a game id, int start and end
 * values, and two int flags. The classes only store values and run no checks.
 */
package com.dalvoza.game980xsdk.bean;

import java.util.List;

public class PackGiftBean extends BaseBean<PackGiftBean.DataBean> {

    public static class DataBean {

        /**
         * Stored independently of items; nothing keeps the two equal.
         */
        private int count;
        /**
         * Null when the payload has no list, so check it before iterating.
         */
        private List<ItemsBean> items;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }
    }
    /**
     * One gift entry. Its snake_case field names must match the payload keys when the payload is
     * bound by field name.
     */
    public static class ItemsBean {

        private int id;
        private String title;
        private String val;
        private String icon;
        private String desc;
        private int game_id;
        /**
         * started_at and overed_at are plain ints; any check of the current time against them
         * happens outside this class.
         */
        private int started_at;
        private int overed_at;
        /**
         * is_receive and status are int codes; this class gives them no meaning and enforces none.
         */
        private int is_receive;
        private int status;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getGame_id() {
            return game_id;
        }

        public void setGame_id(int game_id) {
            this.game_id = game_id;
        }

        public int getStarted_at() {
            return started_at;
        }

        public void setStarted_at(int started_at) {
            this.started_at = started_at;
        }

        public int getOvered_at() {
            return overed_at;
        }

        public void setOvered_at(int overed_at) {
            this.overed_at = overed_at;
        }

        public int getIs_receive() {
            return is_receive;
        }

        public void setIs_receive(int is_receive) {
            this.is_receive = is_receive;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
