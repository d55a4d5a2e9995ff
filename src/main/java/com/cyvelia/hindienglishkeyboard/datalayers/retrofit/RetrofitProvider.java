/*
 * Builds and caches Retrofit instances, one per backend group, each created lazily on first
 * request and reused afterwards. Every instance is built on one shared OkHttpClient, which has
 * 60-second connect and read timeouts and a body-level logging interceptor, and every instance
 * converts JSON with Gson. Each base URL passes through baseUrl, so setting the app.server.url
 * property redirects all four at once. Callers get an API implementation from the create*Service
 * methods, which pair an interface such as ApiInterface with the matching backend.
 */
package com.cyvelia.hindienglishkeyboard.datalayers.retrofit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {
    /**
     * A null field means that instance has not been built yet. The getter fills it on first use
     * and returns the cached value after that.
     */
    private static Retrofit retrofit, retrofitConsent, dictionaryRetrofit, adRetrofit;
    private static OkHttpClient okHttpClient;
    /**
     * The logger's log method is empty, so every line the interceptor produces is dropped.
     */
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
        }
    });

    static {
        // The static block runs once at class load, before any client can be built, so every
        // request is logged at BODY level, including headers and bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    /**
     * Unlike the static variants, this is an instance method, so callers need a RetrofitProvider
     * object to use it.
     */
    public <S> S createService(Class<S> serviceClass) {
        return getRetrofit().create(serviceClass);
    }

    public static <S> S createAdService(Class<S> serviceClass) {
        return getAdRetrofit().create(serviceClass);
    }

    public static <S> S createConsentService(Class<S> serviceClass) {
        return getRetrofitForConsent().create(serviceClass);
    }

    public static <S> S createDictionaryService(Class<S> serviceClass) {
        return getDictionaryRetrofit().create(serviceClass);
    }

    private static Retrofit getRetrofit() {
        if (retrofit != null) {
            return retrofit;
        }
        Retrofit.Builder builder = new Retrofit.Builder();
        // Gets the same default host as getAdRetrofit, but the two are built and cached as
        // separate Retrofit objects.
        builder.baseUrl(baseUrl("http://ads.example/"));

        builder.client(getHttpClient());

        builder.addConverterFactory(GsonConverterFactory.create());

        retrofit = builder.build();

        return retrofit;
    }

    private static Retrofit getRetrofitForConsent() {
        if (retrofitConsent != null) {
            return retrofitConsent;
        }
        Retrofit.Builder builder = new Retrofit.Builder();
        // The consent backend uses its own port in the default URL.
        builder.baseUrl(baseUrl("http://consent.example:8081/"));

        builder.client(getHttpClient());

        builder.addConverterFactory(GsonConverterFactory.create());

        retrofitConsent = builder.build();

        return retrofitConsent;
    }


    private static Retrofit getAdRetrofit() {
        if (adRetrofit != null) {
            return adRetrofit;
        }
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl("http://ads.example/"));

        builder.client(getHttpClient());

        builder.addConverterFactory(GsonConverterFactory.create());

        adRetrofit = builder.build();

        return adRetrofit;
    }

    private static Retrofit getDictionaryRetrofit() {
        if (dictionaryRetrofit != null) {
            return dictionaryRetrofit;
        }
        Retrofit.Builder builder = new Retrofit.Builder();
        // Endpoint paths that start with a slash resolve from this host's root.
        builder.baseUrl(baseUrl("https://api.dictionaryapi.dev"));

        builder.client(getHttpClient());

        builder.addConverterFactory(GsonConverterFactory.create());

        dictionaryRetrofit = builder.build();

        return dictionaryRetrofit;
    }

    // The Java system property app.server.url, when set, replaces every base URL (e.g. a stub server).
    private static String baseUrl(String defaultUrl) {
        // Returns the property value if it is set, otherwise the given default.
        return System.getProperty("app.server.url", defaultUrl);
    }

    /**
     * Lazily builds one client that all four Retrofit instances share, so they also share its
     * connection pool and timeouts.
     */
    private static OkHttpClient getHttpClient() {
        if (okHttpClient != null) {
            return okHttpClient;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Both connect and read waits are capped at 60 seconds; a slower server makes the call
        // fail with a timeout.
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);

        builder.addInterceptor(loggingInterceptor);

        okHttpClient = builder.build();

        return okHttpClient;
    }
}
