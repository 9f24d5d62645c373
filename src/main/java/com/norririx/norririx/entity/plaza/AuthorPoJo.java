package com.norririx.norririx.entity.plaza;

import java.io.Serializable;

/**
 * The author of a plaza item or comment; JSON author{type, nickname, avatar}.
 */
public class AuthorPoJo implements Serializable {
    private int type;//1 = 卖家
    private String nickname;
    private String avatar;//URL

    public int getType() {
        return type;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
