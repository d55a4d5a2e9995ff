package com.common.module.model;

/**
 * The consent data the consent server returns (JSON: {"data": {"account": {"urlPp": "..."}}});
 * urlPp is the privacy policy page.
 */
public class Consent {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private Account account;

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
