/*
 * Gson-mapped holder for a public key string and a list of purchasable items. Every field carries
 * an explicit @SerializedName, so Gson binds each JSON key to its field whatever the Java field is
 * called. This lets the key "9card", which cannot start a Java identifier, fill _$9card, and lets
 * "game_id" fill gameId. Unlike the other response beans in this package, it does not extend
 * BaseBean.
 */
package com.dalvoza.game980xsdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PubilcKeyBean {

    @SerializedName("payItems")
    private List<PayItemsBean> payItems;
    /**
     * Key string kept exactly as received; nothing here decodes or checks it.
     */
    @SerializedName("publicKey")
    private String publicKey;

    public List<PayItemsBean> getPayItems() {
        return payItems;
    }

    public void setPayItems(List<PayItemsBean> payItems) {
        this.payItems = payItems;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * One purchasable item, with every value kept as a string.
     */
    public static class PayItemsBean {

        @SerializedName("id")
        private String id;
        /**
         * The accessors for this field are named getGame_id and setGame_id. Gson fills it from the
         * annotation on the field, not from those method names.
         */
        @SerializedName("game_id")
        private String gameId;
        @SerializedName("title")
        private String title;
        @SerializedName("bundle")
        private String bundle;
        /**
         * Price and point values are strings, so callers must parse them before doing arithmetic;
         * a missing key leaves the field null.
         */
        @SerializedName("rmb")
        private String rmb;
        @SerializedName("usd")
        private String usd;
        @SerializedName("point")
        private String point;
        @SerializedName("type")
        private String type;
        @SerializedName("mol")
        private String mol;
        @SerializedName("mycard")
        private String mycard;
        @SerializedName("twd")
        private String twd;
        /**
         * A Java identifier cannot start with a digit, so this annotation alone maps the key 9card
         * onto this field. Without it the field would stay unfilled.
         */
        @SerializedName("9card")
        private String _$9card;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGame_id() {
            return gameId;
        }

        public void setGame_id(String gameId) {
            this.gameId = gameId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBundle() {
            return bundle;
        }

        public void setBundle(String bundle) {
            this.bundle = bundle;
        }

        public String getRmb() {
            return rmb;
        }

        public void setRmb(String rmb) {
            this.rmb = rmb;
        }

        public String getUsd() {
            return usd;
        }

        public void setUsd(String usd) {
            this.usd = usd;
        }

        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMol() {
            return mol;
        }

        public void setMol(String mol) {
            this.mol = mol;
        }

        public String getMycard() {
            return mycard;
        }

        public void setMycard(String mycard) {
            this.mycard = mycard;
        }

        public String getTwd() {
            return twd;
        }

        public void setTwd(String twd) {
            this.twd = twd;
        }

        public String get_$9card() {
            return _$9card;
        }

        public void set_$9card(String _$9card) {
            this._$9card = _$9card;
        }
    }
}
