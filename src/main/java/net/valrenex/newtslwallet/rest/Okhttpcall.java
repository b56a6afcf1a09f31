package net.valrenex.newtslwallet.rest;

import android.content.Context;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One HTTP client for every screen. Requests are asynchronous and the callback runs on OkHttp's
 * thread, so the screens post their view work to the UI thread themselves.
 */
public class Okhttpcall {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static Okhttpcall instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized Okhttpcall getInstance(Context context) {
        if (instance == null) {
            instance = new Okhttpcall();
        }
        return instance;
    }

    /** POSTs the JSON text to url. */
    public void requestWebServer(String json, String url, Callback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(callback);
    }

    public void requestWebGetServer(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }
}
