/*
 * Moves OkHttp results from OkHttp's worker thread onto a Handler, then gives the subclass either
 * a parsed object or an exception. onResponse and onFailure(Call, IOException) wrap the body or
 * error in a Message, and ResponseHandler.handleMessage then calls dispatchSuccess or the abstract
 * onFailure(Exception). dispatchSuccess reads the subclass's type argument and passes the raw
 * string or a Gson-parsed object to onSuccess. The Handler is built along with the callback, so it
 * uses the Looper of the constructing thread, which must have one. A non-2xx status, an unreadable
 * body and a JSON parse error all end in onFailure(Exception).
 */
package com.dalvoza.game980xsdk.net;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.util.Logger;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 接口调用由于网络等原因所以全部是异步执行
 */

public abstract class ApiCallback<T> implements Callback{
    private static Gson gson = new Gson();

    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 2;
    private static final int MSG_AUTH_EXPIRED = 3;

    //关联当前回调和接收消息的handler
    private ResponseHandler handler = new ResponseHandler(this);

    //处理成功的消息
    private void dispatchSuccess(String body) {

        //获得第一个泛型参数
        @SuppressWarnings("unchecked")
        Class<T> cType = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        // The type argument comes from the direct superclass, so subclasses must extend
        // ApiCallback<X> with a plain class X. For example, ApiCallback<String> receives the body
        // unparsed, while a parameterized argument such as List<X> is not a Class and the cast
        // fails.
        if (cType.equals(String.class)) {
            onSuccess((T) body);
        } else {
            parseAndDispatch(body, cType);
        }
    }

    //解析JSON并回调结果
    private void parseAndDispatch(String body, Class<T> cType) {
        try {
            T bean = gson.fromJson(body, cType);

            // Exceptions thrown by onSuccess itself are caught here as well and reported through
            // onFailure.
            onSuccess(bean);

        } catch (Exception e) {
            onFailure(e);
            e.printStackTrace();
        }
    }

    //处理失败信息
    public abstract void onFailure(Exception e);

    //处理请求失败的回调
    @Override
    public void onFailure(Call call, final IOException e) {
        // Cancellation changes only the log text; the failure is still delivered.
        if (call.isCanceled()) {
            Logger.getInstance().verbose("http_call_fail_cancel"+e.toString());
        } else {
            Logger.getInstance().verbose("http_call_fail_calling"+e.toString());
        }

        Message msg = Message.obtain();
        msg.what=MSG_FAILURE;
        msg.obj = e;
        handler.sendMessage(msg);
    }

    //处理请求成功的回调
    @Override
    public void onResponse(final Call call, Response response) {
        if (call.isCanceled()) {
            Logger.getInstance().verbose("http_call_success_cancel");
        } else {
            Logger.getInstance().verbose("http_call_success_calling");
        }
        Message msg=Message.obtain();
        try {
            // The body is read before the status check, so it is consumed even on a non-2xx
            // status; a null body raises an exception that is delivered as a failure.
            String body = response.body().string();

            // A status such as 404 becomes IOException("HTTP 404") and reaches
            // onFailure(Exception), not onSuccess.
            if (!response.isSuccessful()){
                throw new IOException("HTTP " + response.code());
            }

            msg.what=MSG_SUCCESS;
            msg.obj=body;
        }catch (Exception e){
            e.printStackTrace();
            //返回错误异常
            msg.what=MSG_FAILURE;
            msg.obj=e;
        }
        finally {
            // Sending in finally means exactly one message, success or failure, goes out for each
            // response.
            handler.sendMessage(msg);
        }
    }

    //处理成功信息
    public abstract void onSuccess(T data);

    private static class ResponseHandler extends Handler {
        //接收消息的都持有回调callback，直到消息处理完
        private ApiCallback callback;

        public ResponseHandler(ApiCallback callback) {
            this.callback = callback;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SUCCESS:
                    // Messages with a null payload are ignored, so neither onSuccess nor onFailure
                    // runs for them.
                    if (callback != null && msg.obj != null) {
                        callback.dispatchSuccess((String) msg.obj);
                    }
                    break;

                case MSG_FAILURE:
                    if (callback != null && msg.obj != null) {
                        callback.onFailure((Exception) msg.obj);
                    }
                    break;

                // Logs the user out on the handler's thread; this message carries no payload.
                case MSG_AUTH_EXPIRED:
                    GameSDKController.logout();
                    Logger.getInstance().verbose("ON_AUTH_FAIL");
                    break;

            }
        }
    }
}
