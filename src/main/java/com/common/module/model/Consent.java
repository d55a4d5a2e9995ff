package com.common.module.model;

/**
 * The consent data the consent server returns (JSON: {"data": {"isEEA": true, "account": {"urlPp": "..."}}});
 * isEEA tells whether consent applies to this user, urlPp is the privacy policy page.
 */
public class Consent {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private boolean isEEA;
        private Account account;

        public boolean isEEA() {
            return isEEA;
        }

        public Account getAccount() {
            return account;
        }
    }

    public static class Account {

        private String urlPp;

        public String getUrlPp() {
            return urlPp;
        }
    }
}
