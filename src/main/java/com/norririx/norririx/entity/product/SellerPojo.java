/*
 * Holds the seller profile that ProductPojo keeps in its seller field. It is a serializable bean
 * whose values come from the eight-argument constructor or from setters and are returned
 * unchanged.
 */
package com.norririx.norririx.entity.product;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so it can be written together with a ProductPojo that references it.
 */
public class SellerPojo implements Serializable {
    /**
     * Two username fields exist: chat_username (the constructor and setChat_username) and
     * chatUserName (setChatUserName only).
     */
    private String chat_username;
    private String nickname;
    private String avatar;
    /**
     * sale_quantity and feed_quantity are Strings and are never parsed here, so numeric use needs
     * parsing by the caller.
     */
    private String sale_quantity;
    private String city;
    /**
     * Stays null on objects from either constructor until setChatUserName runs, because the
     * eight-argument constructor puts its chatUserName argument into chat_username.
     */
    private String chatUserName;
    /**
     * A List of Strings, unlike the single tags String on ProductPojo, and stored by reference
     * without copying.
     */
    private List<String> tags;
    private String feed_quantity;
    private String express_average_time;

    /**
     * The argument order differs from the field order: city comes first and expressAverageTime
     * last, nick_name is stored in nickname and expressAverageTime in express_average_time.
     */
    public SellerPojo(String city, String chatUserName, List<String> tags, String nick_name, String avatar,
                      String feed_quantity, String sale_quantity, String expressAverageTime) {
        this.city = city;
        this.chat_username = chatUserName;
        this.tags = tags;
        this.nickname = nick_name;
        this.avatar = avatar;
        this.feed_quantity = feed_quantity;
        this.sale_quantity = sale_quantity;
        this.express_average_time = expressAverageTime;
    }

    /**
     * Leaves every field null.
     */
    public SellerPojo() {

    }

    public String getChat_username() {
        return chat_username;
    }

    public void setChat_username(String chat_username) {
        this.chat_username = chat_username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSale_quantity() {
        return sale_quantity;
    }

    public void setSale_quantity(String sale_quantity) {
        this.sale_quantity = sale_quantity;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * For a seller built by the eight-argument constructor this returns null, while
     * getChat_username returns the name.
     */
    public String getChatUserName() {
        return chatUserName;
    }

    public void setChatUserName(String chatUserName) {
        this.chatUserName = chatUserName;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getFeed_quantity() {
        return feed_quantity;
    }

    public void setFeed_quantity(String feed_quantity) {
        this.feed_quantity = feed_quantity;
    }

    public String getExpress_average_time() {
        return express_average_time;
    }

    public void setExpress_average_time(String express_average_time) {
        this.express_average_time = express_average_time;
    }
}
