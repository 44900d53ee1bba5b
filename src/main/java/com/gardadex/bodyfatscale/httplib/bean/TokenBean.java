/*
 * Holds the session token and sk that the request code sends as headers; it implements
 * Serializable so the whole object can be stored as one string.
 */
package com.gardadex.bodyfatscale.httplib.bean;

import java.io.Serializable;

/**
 * 服务器 /api/init 返回的会话凭证，序列化后存入 SharedPreferences
 */
public class TokenBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String token;
    public String sk;

    public String getToken() {
        return token;
    }

    public String getSk() {
        return sk;
    }
}
