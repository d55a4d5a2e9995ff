/*
 * Declares the Retrofit HTTP endpoints for consent, dictionary lookups and server-provided ads,
 * which RetrofitProvider turns into working clients. Each method returns an unexecuted Call that
 * the caller must execute or enqueue.
 */
package com.cyvelia.hindienglishkeyboard.datalayers.retrofit;

import app.dictionary.model.WordResponse;

import com.common.module.model.AdDataResponse;
import com.common.module.model.Consent;
import com.common.module.model.ConsentResponse;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiInterface {
    /**
     * Relative path, so it is appended to the base URL's own path.
     */
    @POST("consent/policy-button")
    public Call<ConsentResponse> postSelection(@Body HashMap<String, Object> data);

    /**
     * The leading slash makes Retrofit resolve this path from the host root. Each map entry
     * becomes one query parameter.
     */
    @GET("/consent/privacy-policy")
    public Call<Consent> getConsent(@QueryMap HashMap<String, Object> data);

    @GET("/api/v2/entries/en/{word}")
    Call<List<WordResponse>> getDictionaryData(@Path(value = "word", encoded = true) String word);


    /**
     * The app key is sent as the appKey query parameter.
     */
    @GET("/app/getAds")
    public Call<AdDataResponse> getServerAdsUsingAppKey(@Query("appKey") String appKey);
}
