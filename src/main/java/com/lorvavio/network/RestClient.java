/*
 * Builds the AppAPI proxy that the app uses to reach the server. The constructor sets up Gson with
 * ItemTypeAdapterFactory registered, wraps it in a GsonConverter, and builds a Retrofit
 * RestAdapter with full logging. getLorvavioAPI then returns that proxy. Each new RestClient
 * builds its own adapter and proxy.
 */
package com.lorvavio.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class RestClient {
    private static final String BASE_URL = "https://www.tunesite.example/api/v1/";
    /**
     * Setting (a system property) that points the client at another server; unset, BASE_URL.
     */
    public static final String API_URL_SETTING = "lorvavio.api.url";
    private AppAPI apiService;

    public RestClient() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .setPrettyPrinting().create();
        RestAdapter retrofit = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(System.getProperty(API_URL_SETTING, BASE_URL)).setConverter(new GsonConverter(gson)).build();
        apiService = retrofit.create(AppAPI.class);
    }

    public AppAPI getLorvavioAPI() {
        return apiService;
    }
}
