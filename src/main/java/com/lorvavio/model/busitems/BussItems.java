/*
 * Wraps a single message string in a public field.
 */
package com.lorvavio.model.busitems;

public class BussItems {
    public String msg;

    public BussItems(String msg) {
        this.msg = msg;
    }
}
