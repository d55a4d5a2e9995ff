package com.common.module.model;

import java.util.List;

/**
 * The ad data the server returns for the app key (JSON: {"data": [AdData...], "privacyUrl": "..."}).
 * BaseActivity.loadAd stores it as JSON for ExitActivity, which reads it back with Gson.
 */
public class AdDataResponse {

    private List<AdData> data;
    private String privacyUrl;

    public List<AdData> getData() {
        return data;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
