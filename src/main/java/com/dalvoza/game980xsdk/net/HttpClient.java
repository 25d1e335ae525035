/*
 * Holds one process-wide OkHttpClient, built by the first getInstance call, and sends GET requests
 * through it asynchronously. The interceptor, authenticator and cookie jar set at build time apply
 * to every call.
 */
package com.dalvoza.game980xsdk.net;

import android.content.Context;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 全局唯一的 OkHttpClient：添加 token 的拦截器、登录过期处理和内存 Cookie
 */
public class HttpClient {

    private static HttpClient instance;

    private final OkHttpClient client;

    // context 需要是 Activity，登录过期时在它的 UI 线程上提示
    private HttpClient(Context context) {
        client = new OkHttpClient.Builder()
                .addInterceptor(new AuthInterceptor(context))
                .authenticator(new LoginExpiredAuthenticator(context))
                .cookieJar(new MemoryCookieJar())
                .build();
    }

    /**
     * The context from the first call is kept for the client's whole life; contexts passed by
     * later callers are ignored.
     */
    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient(context);
        }
        return instance;
    }

    public void enqueue(HttpUrl url, Callback callback) {
        // Returns at once; OkHttp runs the callback on its own dispatcher threads, not on the main
        // thread.
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }

    /**
     * 取消所有进行中和排队的请求
     */
    public void release() {
        // Only the calls are cancelled; the client and the singleton remain, so later enqueue
        // calls still work.
        client.dispatcher().cancelAll();
    }
}
