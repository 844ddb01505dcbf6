/*
 * Groups a titled list of tracks with a numeric type and code. The constructor fixes title, type
 * and list, and only code can change later.
 */
package com.lorvavio.model;

import java.util.List;

public class ItemsCategoryContainer {
    private String title;
    private int type;
    private List<Track> list;
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The raw List is stored by reference, so later changes to it by the caller show through
     * getList.
     */
    public ItemsCategoryContainer(String title, int type, List list, int code) {
        this.title = title;
        this.type = type;
        this.list = list;
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public List<Track> getList() {
        return list;
    }
}
