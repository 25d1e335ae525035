package com.dalvoza.game980xsdk.bean;

/**
 * 获取验证码的返回，只读取 ret 和 msg
 */
public class VerifyBean extends BaseBean<Object> {
}
