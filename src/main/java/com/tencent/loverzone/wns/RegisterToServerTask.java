/*
 * Sends sweet_register with "register" set to 1 or 0. No processor is set, so the posted result is
 * always null.
 */
package com.tencent.loverzone.wns;

/**
 * 向后台登记(或注销)这台设备: 登记了的帐号才收到后台的推送
 */
public class RegisterToServerTask extends CgiTask<Void> {

    public RegisterToServerTask(boolean register) {
        super("sweet_register");
        addParam("register", register ? 1 : 0);
    }
}
