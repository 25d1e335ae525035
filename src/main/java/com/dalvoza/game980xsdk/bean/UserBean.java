/*
 * Response bean whose payload type is UserInfo; it adds no members of its own.
 */
package com.dalvoza.game980xsdk.bean;

public class UserBean extends BaseBean<UserInfo> {
}
