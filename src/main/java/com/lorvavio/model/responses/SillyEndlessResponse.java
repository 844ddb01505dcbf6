package com.lorvavio.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a paged list; a page past the end holds no items.
 */
public class SillyEndlessResponse<T> {
    @SerializedName("items")
    List<T> items;

    public List<T> getItems() {
        return items;
    }
}
