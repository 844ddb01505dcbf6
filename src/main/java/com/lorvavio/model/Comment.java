/*
 * Gson-mapped comment with creation time, author name and text, all set once in the constructor
 * and read through getters only.
 */
package com.lorvavio.model;

import com.google.gson.annotations.SerializedName;

public class Comment {
    @SerializedName("creation_time")
    private String date;
    @SerializedName("name")
    private String user;
    @SerializedName("comment")
    private String body;

    public Comment(String date, String user, String body) {
        this.date = date;
        this.user = user;
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public String getUser() {
        return user;
    }

    public String getBody() {
        return body;
    }

    /**
     * Holds the id and uri keys of a JSON object; as a non-static inner class, creating one in
     * code needs an enclosing Comment instance.
     */
    public class CommentResponse {
        @SerializedName("id")
        public int id;
        @SerializedName("uri")
        public String uri;

    }}
