/*
 * A generic envelope for server replies: subclasses fix T to their own data type, so each reply
 * type reuses the ret and msg handling.
 */
package com.dalvoza.game980xsdk.bean;

/**
 * 接口返回的公共结构：ret 状态码，msg 信息，data 数据
 */
public class BaseBean<T> {

    private int ret;

    private String msg;

    private T data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
