/*
 * OkHttp interceptor that adds the stored bearer token to non-public API requests and wraps each
 * response so its body is logged when first read. intercept rewrites the request and proceeds down
 * the chain. It then swaps in the logging body from logResponseBody and overrides the response's
 * caching headers.
 */
package com.dalvoza.game980xsdk.net;

import android.content.Context;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

/**
 * 权限拦截器，添加token
 */

public class AuthInterceptor implements Interceptor {

    public Context context;

    public AuthInterceptor(Context context){
        this.context=context;
    }

    //记录response，不然后续就无法拿到返回的数据了
    private ResponseBody logResponseBody(final okhttp3.Response response) {
        // The wrapper passes type and length through from the original body but reads that body
        // only when source() is first called.
        return new ResponseBody() {
            //响应体只能读一次，读到的内容留给以后的调用
            private BufferedSource source;

            @Override
            public MediaType contentType() {
                return response.body().contentType();
            }

            @Override
            public long contentLength() {
                return response.body().contentLength();
            }

            @Override
            public BufferedSource source() {
                if (source != null) {
                    return source;
                }
                try {
                    String bodyStr = response.body().string();
                    String path = response.request().url().encodedPath();

                    //截取http请求
                    Logger.getInstance().verbose("http_request:"+path);
                    Logger.getInstance().verbose("http_response:"+bodyStr);
                    Logger.getInstance().verbose("http_response_code1:"+response.code());
                    // The text goes back into a fresh in-memory source, so a reader such as
                    // ApiCallback still gets the full body after it has been logged.
                    source=Okio.buffer(Okio.source(new ByteArrayInputStream(bodyStr.getBytes())));
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Returns null if reading or logging threw, since source was then never set.
                return source;
            }
        };
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        //拿到请求的url
        HttpUrl originUrl = request.url();

        //创建请求构建者，给请求添加认证头
        Request.Builder newRequestBuilder = request.newBuilder();

        String urlStr = originUrl.toString();

        //下面给除了部分Public的url下的请求头添加认证头，其他的都不需要
        if (!urlStr.contains(ApiUrls.PUBLIC_URL) &&
                urlStr.contains(ApiUrls.API_URL)) {
            // The checks are substring matches, e.g. API_URL + "/pay/do-pay" gets the header,
            // PUBLIC_URL + "/login" does not, and URLs outside API_URL get none.
            newRequestBuilder.addHeader("Authorization", "Bearer " + LoginPrefs.getAccessToken());
        }

        //检查网络状态
        if (!NetworkUtil.isNetworkAvailable(context)) {

        }

        Response originalResponse = chain.proceed(newRequestBuilder.build());

        //记录请求url及响应数据到日志
        return originalResponse.newBuilder()
                .body(logResponseBody(originalResponse))
                .removeHeader("Pragma")
                .removeHeader("Cache-Control")
                .header("Cache-Control", "public, max-age=" + 2 * 24 * 60 * 60)
                .build();
    }

}
