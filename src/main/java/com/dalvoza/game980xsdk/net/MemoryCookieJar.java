/*
 * Keeps cookies in a concurrent map keyed by request host. Loading returns the stored list for a
 * host as it is, and each new batch is merged into it by name, domain and path.
 */
package com.dalvoza.game980xsdk.net;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 缓存在内存中的Cookie
 */
public class MemoryCookieJar implements CookieJar {
    //域名和Cookie集合
    private ConcurrentHashMap<String,List<Cookie>> cookieStore = new ConcurrentHashMap<>();

    //从url拿取cookie
    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        //拿取url的域名对应的cookie
        List<Cookie> cookies = cookieStore.get(url.host());
        //如果没有cookie返回空集合
        return cookies == null ? new ArrayList<Cookie>() : cookies;
    }

    //对拿取到的集合保存
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        //保存为域名和Cookie集合的映射，新Cookie替换同名同域同路径的旧Cookie，其余保留
        List<Cookie> merged = new ArrayList<>(cookies);
        // Old cookies are kept unless a new one has the same name, domain and path, e.g. old [a,
        // b] plus new [a] gives [new a, old b], with new cookies first.
        List<Cookie> old = cookieStore.get(url.host());
        if (old != null) {
            for (Cookie cookie : old) {
                boolean replaced = false;
                for (Cookie newCookie : cookies) {
                    replaced |= newCookie.name().equals(cookie.name()) && newCookie.domain().equals(cookie.domain())
                            && newCookie.path().equals(cookie.path());
                }
                if (!replaced) {
                    merged.add(cookie);
                }
            }
        }
        // The merged list replaces the whole entry; cookies are grouped by url.host(), not by
        // their own domain, and loading applies no path or expiry filter.
        cookieStore.put(url.host(), merged);
    }

}
