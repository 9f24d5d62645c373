/*
 * A mutable holder. avatar, chatUserName and chatPassword have setters but no getters, so this
 * class gives no way to read them back.
 */
package com.norririx.norririx.entity;

import java.io.Serializable;

/**
 * The logged-in user, built by ApplicationEx.getUserInfo() from the SettingService preferences
 * (not from JSON). All values are strings.
 */
public class UserInfoPojo implements Serializable {
    private String uId;
    private String token;
    private String mobile;
    private String nickName;
    private String avatar;
    private String chatUserName;
    private String chatPassword;

    /**
     * Named getuId, not getUId, because the field is uId. Bean tools that derive property names
     * from accessors see the property as uId.
     */
    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChatUserName(String chatUserName) {
        this.chatUserName = chatUserName;
    }

    public void setChatPassword(String chatPassword) {
        this.chatPassword = chatPassword;
    }
}
