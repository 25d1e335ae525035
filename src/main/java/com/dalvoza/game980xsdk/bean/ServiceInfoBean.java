/*
 * Response bean whose payload DataBean holds contact details as strings (email, facebook, qq,
 * worktime and wx) plus a nested TelBean with hk, macau and china phone entries. Because tel is a
 * separate object, a missing tel entry leaves the reference null rather than giving an empty
 * TelBean.
 */
package com.dalvoza.game980xsdk.bean;

public class ServiceInfoBean extends BaseBean<ServiceInfoBean.DataBean> {

    public static class DataBean {

        private String email;
        private String facebook;
        private String qq;
        /**
         * Null when the payload has no tel object, so check it before calling its getters.
         */
        private TelBean tel;
        private String worktime;
        private String wx;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getFacebook() {
            return facebook;
        }

        public void setFacebook(String facebook) {
            this.facebook = facebook;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public TelBean getTel() {
            return tel;
        }

        public void setTel(TelBean tel) {
            this.tel = tel;
        }

        public String getWorktime() {
            return worktime;
        }

        public void setWorktime(String worktime) {
            this.worktime = worktime;
        }

        public String getWx() {
            return wx;
        }

        public void setWx(String wx) {
            this.wx = wx;
        }

        /**
         * Static nested class, so it can be created without a DataBean instance; each region entry
         * is a plain string.
         */
        public static class TelBean {

            private String hk;
            private String macau;
            private String china;

            public String getHk() {
                return hk;
            }

            public void setHk(String hk) {
                this.hk = hk;
            }

            public String getMacau() {
                return macau;
            }

            public void setMacau(String macau) {
                this.macau = macau;
            }

            public String getChina() {
                return china;
            }

            public void setChina(String china) {
                this.china = china;
            }
        }
    }
}
