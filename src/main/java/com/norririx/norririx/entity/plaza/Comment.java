package com.norririx.norririx.entity.plaza;

import java.io.Serializable;

/**
 * A comment, filled by Gson from SEND_COMMENT result, COMMENT_LIST_URL comment_list[] and the
 * comments[] of a plaza item. time is a string of Unix seconds.
 */
public class Comment implements Serializable {
    private String id;
    private String time;
    private String content;
    private String reply_user;//nickname replied to, or null
    private AuthorPoJo author;
    private Selection subject;//the commented item

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getReply_user() {
        return reply_user;
    }

    public AuthorPoJo getAuthor() {
        return author;
    }

    public Selection getSubject() {
        return subject;
    }
}
