/*
 * Holds openid, expires_in and access_token as plain strings, read and written through getters and
 * setters, with the implicit no-argument constructor.
 */
package com.norririx.norririx.entity.qq;

public class TencentQQToken {

    private String openid;
    /**
     * expires_in is a String, so callers must parse it before any time arithmetic.
     */
    private String expires_in;
    private String access_token;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }
}
